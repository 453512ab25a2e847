/*
 * Pairs a StateModel with a status. The category and the display text are picked from the model's
 * runtime type, activity or location, and any other type, null included, raises
 * IllegalStateException. Equality and hash combine the model's and the status's own. Message and
 * separator strings come from decode, which decrypts pairs of ints with BlockCipher using a copy
 * of keyTable.
 */
package fenronor.pd.service.userstate;

import fenronor.pd.internal.BlockCipher;
import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateStatus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Represents a user state item: a state model with its status.
 */
public class UserStateItem implements Serializable {
	
	private static final long serialVersionUID = 1L;

	// Key used to decode the encoded strings
	private static int[] keyTable = {};
	private static int flowCounter = 0;
	private static int flowIndex = 1;

    /**
	 * Writes the state model and the status.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// readObject reads in this same order, model then status; swapping either side breaks the
		// casts.
		out.writeObject(stateModel);
		out.writeObject(status);
    }

	/**
	 * Reads the state model and the status.
	 */
    private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
    	stateModel = (StateModel)in.readObject();
    	status = (UserStateStatus)in.readObject();
	}
    
    /**
     * State model of the item
     */
    public StateModel stateModel;
    
    /**
     * Item status
     */
    public UserStateStatus status;
    
    /**
     * Constructor
     */
    public UserStateItem(StateModel aStateModel, UserStateStatus aStatus) {
        stateModel = aStateModel;
        status = aStatus;
    }
    
    /**
     * Gets item category
     */
	public final UserStateCategory getCategory() {

		UserStateCategory category;

    	// The activity test runs first; a null stateModel fails both instanceof tests and reaches
    	// the throw.
    	switch (stateModel instanceof ActivityStateModel ? 0 : 1) {
    	case 0:
    		flowIndex = (flowCounter + 41) % 128;
    		category = UserStateCategory.Activity;
    		break;
    	default:
    		if (!(stateModel instanceof LocationStateModel))
    			throw new IllegalStateException(decode(new int[]{}, 24).intern());

    		category = UserStateCategory.Location;
    		break;
    	}

		return category;
	}
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
	@Override
    public boolean equals(Object o) {

		boolean isEqual = false;

		if (o != null) {

    		if (o.getClass() == getClass()) {
    			UserStateItem userStateItem =(UserStateItem)o;

    			// A null stateModel on either item throws NullPointerException, and status is
    			// compared by reference.
    			if( userStateItem.stateModel.equals(stateModel)) {
    				if (userStateItem.status == status)
    					isEqual = true;    					
    			}

    		}

    	}
    	
    	return isEqual;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // For example, a model hash of 2 and a status hash of 5 give 2 * 31 + 5 = 67.
        return stateModel.hashCode() * 31 + status.hashCode();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

		String name;

    	StringBuilder result = new StringBuilder();

    	// The test is inverted compared with getCategory, so case 0 still means an activity model.
    	switch (!(stateModel instanceof ActivityStateModel) ? 1 : 0) {
    	case 0:
    		name = ((ActivityStateModel)stateModel).activityType.name();
    		break;
    	default:
    		if (!(stateModel instanceof LocationStateModel))
    			throw new IllegalStateException(decode(new int[]{}, 24).intern());

    		flowCounter = (flowIndex + 81) % 128;

			name = ((LocationStateModel)stateModel).locationType.name();
			break;
    	}

    	// Builds separator, type name, separator, status name, separator, where every separator is
    	// the result of the same decode call.
    	result
    	.append(decode(new int[]{}, 1).intern())
    	.append(name)
    	.append(decode(new int[]{}, 1).intern())
    	.append(status.name())
    	.append(decode(new int[]{}, 1).intern())
    	;

    	return result.toString();
    }

    // Decodes two ints into four chars at a time with a copy of the key table
    private static String decode(int[] data, int length) {
		final char[] chars = new char[4];
		// Each int yields two chars, and each loop pass consumes two ints and emits four chars at
		// offset i << 1, for example ints 2 and 3 filling chars 4 to 7.
		final char[] output = new char[data.length << 1];
		// Working on a copy means any change decryptBlock makes to its key array stays out of
		// keyTable.
		final int[] key = keyTable.clone();
		int i = 0;

		while (i < data.length) {
			flowIndex = (flowCounter + 15) % 128;
			// The high 16 bits of each int become the first char and the low 16 bits the second;
			// reading data[i + 1] needs an even data length.
			chars[0] = (char)(data[i] >>> 16);
			chars[1] = (char)data[i];
			chars[2] = (char)(data[i + 1] >>> 16);
			chars[3] = (char)data[i + 1];
			BlockCipher.decryptBlock(chars, key);
			output[i << 1] = chars[0];
			output[(i << 1) + 1] = chars[1];
			output[(i << 1) + 2] = chars[2];
			output[(i << 1) + 3] = chars[3];
			i += 2;
		}

		// length cuts the output to the wanted size: for example, 4 ints give 8 chars, and a
		// length of 5 keeps the first 5.
		return new String(output, 0, length);
	}
}
