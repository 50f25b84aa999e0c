/*
 * Drives one server session through its states. The constructor wires a ServiceManager, Models, an
 * EventHandler registered on the EventManager, a DownloadManager and a PushService. On success,
 * start() moves from INITIALIZING to INITIALIZED and calls authenticate(), which goes to
 * AUTHENTICATED. A failure in either request leads to ERRORED. onResume and onPause attach and
 * detach the UI listener and switch event polling, while state changes reach that listener through
 * a posted message.
 */
package de.velvitra.android.session;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.api.ApiService;
import de.velvitra.android.api.model.Credentials;
import de.velvitra.android.api.model.SessionInfo;
import de.velvitra.android.api.model.User;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.UserModel;
import de.velvitra.android.util.IgnorantCallback;
import de.velvitra.android.util.ThreadingUtils;
import de.velvitra.android.util.lambda.Action0;
import de.velvitra.android.util.lambda.Action1;

import timber.log.Timber;

public class Session {

    /**
     * The normal path runs UNINITIALIZED, INITIALIZING, INITIALIZED, AUTHENTICATING,
     * AUTHENTICATED; CLOSED and ERRORED are set by close(), error() or a failed request.
     */
    public static enum State { UNINITIALIZED, INITIALIZING, INITIALIZED, AUTHENTICATING, AUTHENTICATED, CLOSED, ERRORED };

    public interface Listener {
        public void onSessionStateChange(State newState);
    }

    private final Context context;
    private final String username;
    private final String password;
    private final ServiceManager serviceManager;
    private final Models models;
    private final EventManager eventManager;
    private final DownloadManager downloadManager;
    private final PushService pushService;

    private State state;
    private Listener listener;

    /* package */ Session(Context context, String server, String username, String password) {
        // The application context is the one handed to PushService and, later, to AccountsFacade.
        this.context = context.getApplicationContext();
        this.username = username;
        this.password = password;
        serviceManager = new ServiceManager(server);
        models = new Models(this);
        // The handler gets the session and models before it is registered, so the first delivered
        // event already finds both.
        EventHandler eventHandler = new EventHandler();
        eventHandler.setSession(this);
        eventHandler.setModels(models);
        eventManager = new EventManager(serviceManager);
        eventManager.setListener(eventHandler);
        downloadManager = new DownloadManager(serviceManager.getDownloadService());
        pushService = new PushService(this.context, serviceManager.getService().getApi());
        state = State.UNINITIALIZED;
        Timber.i("New session created%s", getCredentialsSuffix());
    }

    public ApiService getService() { return serviceManager.getService(); }

    public ServiceManager getServiceManager() { return serviceManager; }

    public Models getModels() { return models; }

    public DownloadManager getDownloadManager() { return downloadManager; }

    public EventManager getEventManager() { return eventManager; }

    public State getState() {
        assert ThreadingUtils.isUiThread();
        return state;
    }

    public boolean isAuthenticated() { return getState() == State.AUTHENTICATED; }

    public String getUsername() { return username; }

    /**
     * Precondition: UNINITIALIZED. On success the server, session id, download id and first event
     * id are applied before authenticate(), so the auth request already carries the new cookie and
     * the first poll starts at the server's counter.
     */
    public void start() {
        assert ThreadingUtils.isUiThread();
        assert getState() == State.UNINITIALIZED;
        setState(State.INITIALIZING);
        getService().getSession(
            new Action1<SessionInfo>() {
                @Override
                public void call(SessionInfo session) {
                    setState(State.INITIALIZED);
                    serviceManager.setServer(session.server);
                    serviceManager.setSessionId(session.sessionId);
                    serviceManager.setDownloadId(session.downloadId);
                    eventManager.setNextEvent(session.nextEvent);
                    Timber.i("Session started%s", getSessionIdSuffix());
                    authenticate();
                }
            },
            new Action1<Exception>() {
                @Override
                public void call(Exception e) {
                    Timber.w("Session initialization failed");
                    setState(State.ERRORED);
                }
            }
        );
    }

    /**
     * Precondition: INITIALIZED, normally reached only through start(). Success does not itself
     * enable event polling; onResume enables it when the state is AUTHENTICATED.
     */
    public void authenticate() {
        assert ThreadingUtils.isUiThread();
        assert getState() == State.INITIALIZED;
        setState(State.AUTHENTICATING);
        Credentials credentials = new Credentials(username, password);
        getService().authSession(credentials,
            new Action1<SessionInfo>() {
                @Override
                public void call(SessionInfo result) {
                    setState(State.AUTHENTICATED);
                    final UserModel modelUser = models.getUser();
                    // Copies the user's uuid onto the matching Android account; the callback
                    // unsubscribes only once that account is found, and otherwise stays
                    // subscribed.
                    modelUser.subscribe(new IgnorantCallback<User>() {
                        @Override
                        public void onSuccess(User result) {
                            AccountsFacade accounts = new AccountsFacade(context);
                            Account account = accounts.getAccount(username);
                            if (account != null) {
                                Timber.d("Setting UUID for account %s (%s)", username, result.uuid);
                                accounts.setUUID(account, result.uuid);
                                modelUser.unsubscribe(this);
                            }
                        }
                    });
                    pushService.checkRegistrationInBackground();
                    Timber.i("Session authenticated%s", getSessionIdSuffix());
                }
            },
            new Action1<Exception>() {
                @Override
                public void call(Exception e) {
                    Timber.w("Session authentication failed%s", getSessionIdSuffix());
                    setState(State.ERRORED);
                }
            }
        );
    }

    /**
     * The event listener is cleared first so that no further events are handled. CLOSED is set at
     * once, and the outcome of the delete request is only logged.
     */
    public void close() {
        assert ThreadingUtils.isUiThread();
        eventManager.clearListener();
        assert serviceManager.hasSessionId();
        getService().deleteSession(
            new Action0() {
                @Override
                public void call() {
                    Timber.d("Session deleted%s", getSessionIdSuffix());
                }
            },
            new Action1<Exception>() {
                @Override
                public void call(Exception e) {
                    Timber.d("Deleting session failed%s", getSessionIdSuffix());
                }
            }
        );
        setState(State.CLOSED);
        Timber.i("Session closed%s", getSessionIdSuffix());
    }

    /**
     * Detaches event handling like close() but sends no request to the server.
     */
    public void error() {
        assert ThreadingUtils.isUiThread();
        eventManager.clearListener();
        setState(State.ERRORED);
        Timber.i("Session errored%s", getSessionIdSuffix());
    }

    /**
     * The field changes at once, while the listener is called in a later message on the current
     * thread's looper and is read only then. So if onPause runs before that message, the change is
     * not reported.
     */
    private void setState(final State state) {
        assert ThreadingUtils.isUiThread();
        this.state = state;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(listener != null) listener.onSessionStateChange(state);
            }
        });
    }

    private String getSessionIdSuffix() {
        return "";
    }

    private String getCredentialsSuffix() {
        return "";
    }

    /**
     * The listener must be non-null, because its class name is logged.
     */
    public void onResume(Listener listener) {
        this.listener = listener;
        Timber.d("Session attached to %s", this.listener.getClass().getSimpleName());
        if(isAuthenticated()) eventManager.enable();
    }

    /**
     * Turns polling off and drops the listener, so state changes until the next onResume are not
     * reported.
     */
    public void onPause() {
        if(eventManager.isEnabled()) eventManager.disable();
        Timber.d("Session detached from %s", listener == null ? null : listener.getClass().getSimpleName());
        listener = null;
    }

}
