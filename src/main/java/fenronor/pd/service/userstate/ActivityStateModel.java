/*
 * Adds an activity type to the timestamp and weight held by StateModel, and bases its
 * serialization, equality and hash on that type alone.
 */
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ActivityStateModel extends StateModel {
    
    private static final long serialVersionUID = 1L;
    
    public UserStateActivityType activityType;

    /**
     * These hooks write and read only activityType; whatever StateModel stores is left to
     * StateModel's own serialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(activityType);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        activityType = (UserStateActivityType)in.readObject();
    }
    
    /**
     * Constructor
     */
    public ActivityStateModel(long timestamp, float weight, UserStateActivityType activityType) {
        super(timestamp, weight);
        
        this.activityType = activityType;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Timestamp and weight are ignored, so two models with the same activity type at different
        // times are equal, while a subclass instance never equals this class.
        return 
            o != null
        && o.getClass() == getClass()
        && ((ActivityStateModel)o).activityType == activityType;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // A null activityType throws NullPointerException here, even though equals accepts it.
        return activityType.hashCode();
    }
}
