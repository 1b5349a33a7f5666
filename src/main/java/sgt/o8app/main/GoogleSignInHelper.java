/*
 * Wraps Google Sign-In through a lazily created singleton that serves one activity at a time.
 * signIn stores weak references to the activity and result callback, builds a client that requests
 * an ID token for the given server client ID plus the e-mail, and starts the sign-in screen with
 * request code 60001. The caller must pass the returned Intent to handleSignInResult, which
 * reports the account or the ApiException to the stored callback. signOut builds a client without
 * an ID-token request and calls onSignedOut once its sign-out task completes.
 */
package sgt.o8app.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

public class GoogleSignInHelper {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from
     * creating separate helpers.
     */
    private static GoogleSignInHelper instance;

    /**
     * Replaced by each signIn with a usable ID and by each signOut. It is kept otherwise, so a
     * signIn whose ID is empty reuses whatever client was built before.
     */
    private GoogleSignInClient signInClient = null;

    /**
     * Held weakly so the helper does not keep an activity or its listener alive; each use reads it
     * again and checks for null.
     */
    private WeakReference<SignInCallback> callbackRef = null;
    private WeakReference<Activity> activityRef = null;

    /**
     * Read only in the failure branch of handleSignInResult.
     */
    private boolean loggingEnabled = false;

    /**
     * Singleton instance accessor.
     */
    public static synchronized GoogleSignInHelper getInstance() {
        if(instance == null) {
            instance = new GoogleSignInHelper();
        }

        return instance;
    }

    /**
     * Callback interface for sign-in results.
     */
    public interface SignInCallback {
        void onSignInSucceeded(GoogleSignInAccount account);
        void onSignInFailed(ApiException error);
        void onSignedOut();
    }

    /**
     * Creates Google Sign-In client with default options.
     */
    private void createClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Default options request only the e-mail, with no ID token.
        this.signInClient = GoogleSignIn.getClient(activityRef.get(), gso);
    }

    /**
     * Creates Google Sign-In client configured with the server client ID.
     */
    private void createClientForServerId(String serverClientId) {
        // Leaves signInClient untouched when the activity or callback has been collected, so
        // signIn then either uses an older client or returns on null.
        if((activityRef == null) || (activityRef.get() == null) || (callbackRef == null) || (callbackRef.get() == null)) return;

        // An empty ID also leaves the client unchanged; a non-empty ID that fails validation
        // throws before any client is built.
        if(TextUtils.isEmpty(serverClientId)) return;

        // Ensure server client ID has correct suffix
        validateServerClientId(serverClientId);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();

        this.signInClient = GoogleSignIn.getClient(activityRef.get(), gso);
    }

    /**
     * Validates the server client ID format.
     */
    private void validateServerClientId(String serverClientId) {
        String suffix = ".apps.googleusercontent.com";

        // The check runs on the trimmed ID, and a mismatch throws an unchecked exception straight
        // out of signIn.
        if(!serverClientId.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;
            throw new RuntimeException(message);
        }
    }

    /**
     * Handles the sign-in result intent.
     */
    public void handleSignInResult(@NonNull Intent data) {
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult with ApiException.class rethrows a failed sign-in as that checked
            // exception, which sends control to the catch block.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // The callback is read through the weak reference again, so a callback collected while
            // the sign-in screen was open gets no result.
            if(callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onSignInSucceeded(account);
            }

        } catch(ApiException e) {
            if(loggingEnabled) {
                StringBuilder message = new StringBuilder();
                message.append("signInResult:failed code=").append(e.getStatusCode());
                message.append(",");
                message.append(GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            }

            // The exception itself is passed on, so the caller can read its status code.
            if(callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onSignInFailed(e);
            }
        }
    }

    /**
     * Initiates Google Sign-In flow.
     */
    public void signIn(Activity activity, SignInCallback callback, String serverClientId) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(callback);

        createClientForServerId(serverClientId);

        // Without a client no sign-in screen opens and no callback fires.
        if(signInClient == null) return;
        Intent intent = signInClient.getSignInIntent();

        if((activityRef != null) && (activityRef.get() != null)) {
            // The result returns to the activity's onActivityResult under request code 60001, and
            // that Intent is what handleSignInResult expects.
            activityRef.get().startActivityForResult(intent, 60001);
        }
    }

    /**
     * Rebuilds the client and notifies the callback once its task completes.
     */
    public void signOut(Activity activity, SignInCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(callback);

        // Builds a default-options client before the activity null check that follows.
        createClient();

        if((activityRef == null) || (activityRef.get() == null)) return;

        if(signInClient != null) {
            // Binding the listener to the activity ties it to that activity's lifecycle.
            // onSignedOut is called when the task completes, whether sign-out succeeded or not.
            signInClient.signOut()
                    .addOnCompleteListener(activityRef.get(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if((callbackRef != null) && (callbackRef.get() != null)) {
                                callbackRef.get().onSignedOut();
                            }
                        }
                    });
        }
    }

    /**
     * Sets whether failed sign-in status details are assembled.
     */
    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }
}
