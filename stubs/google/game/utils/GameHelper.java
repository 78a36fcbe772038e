/* Stand-in for the Google Play games sign-in helper (GameHelper). Not the real library. */
package google.game.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in at once: there is no account picker and no failure.
 */
public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private GameHelperListener mListener;
    private GoogleApiClient mClient;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        if (mClient == null) {
            mClient = new GoogleApiClient();
        }
    }

    /**
     * Once set up, the player is taken to have signed in before: connects and reports success.
     */
    public void onStart(Activity activity) {
        if (mClient == null) {
            return;
        }
        mClient.connect();
        mListener.onSignInSucceeded();
    }

    public void onStop() {
        if (mClient != null) {
            mClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public void beginUserInitiatedSignIn() {
        mClient.connect();
        mListener.onSignInSucceeded();
    }

    public boolean isSignedIn() {
        return mClient != null && mClient.isConnected();
    }
}
