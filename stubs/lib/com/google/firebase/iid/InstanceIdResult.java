// Stand-in for Firebase Instance ID (firebase-iid): the result of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
