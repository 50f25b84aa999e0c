/*
 * Shows the detail screen for a single stored object, chosen by a uuid and a type string passed as
 * arguments, and keeps it in sync with the session's data models. onCreate reads the arguments,
 * builds helper objects and registers callbacks for the object, user, tags, comments, links and,
 * depending on type, phone numbers or conference members, all in one Subscriptions set. onResume
 * starts that set and onPause cancels it, so the callbacks, which write into injected views, run
 * only while views exist. The screen starts on a progress panel and switches to content through
 * onObjectUpdate, or to an error when the object is missing. Card clicks and menu items hand off
 * to helper classes, other activities, dialogs, or the session service.
 */
package de.velvitra.android.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import de.velvitra.android.R;
import de.velvitra.android.api.DownloadService;
import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.Comment;
import de.velvitra.android.api.model.Conference;
import de.velvitra.android.api.model.ConferenceMembers;
import de.velvitra.android.api.model.Fax;
import de.velvitra.android.api.model.PhoneNumberDetails;
import de.velvitra.android.api.model.Recording;
import de.velvitra.android.api.model.Tag;
import de.velvitra.android.api.model.TagChanges;
import de.velvitra.android.api.model.User;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.ObjectModel;
import de.velvitra.android.session.model.Subscriptions;
import de.velvitra.android.session.model.UserModel;
import de.velvitra.android.ui.activities.CommentsActivity;
import de.velvitra.android.ui.activities.FaxReportsActivity;
import de.velvitra.android.ui.activities.FaxSendingActivity;
import de.velvitra.android.ui.activities.SharesActivity;
import de.velvitra.android.ui.adapters.CommentsListAdapter;
import de.velvitra.android.ui.dialogs.ChangeTagsFragment;
import de.velvitra.android.ui.dialogs.DescriptionChangeDialog;
import de.velvitra.android.ui.menu.CallMenuHelper;
import de.velvitra.android.ui.menu.DownloadMenuHelper;
import de.velvitra.android.ui.misc.FaxPreviewTransform;
import de.velvitra.android.ui.misc.PermissionCheck;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.ui.misc.TransitionHelper;
import de.velvitra.android.ui.views.CommentsPreviewView;
import de.velvitra.android.ui.views.ConferenceMembersView;
import de.velvitra.android.ui.views.ConferenceNumbersView;
import de.velvitra.android.ui.views.FaxReportsSummaryView;
import de.velvitra.android.ui.views.MediaPlayerControls;
import de.velvitra.android.ui.views.ObjectTagsListView;
import de.velvitra.android.ui.views.SharesSummaryView;
import de.velvitra.android.util.ObjectTitleFormatter;
import de.velvitra.android.util.PhoneNumberFormatter;
import de.velvitra.android.util.UUIDMap;
import de.velvitra.android.util.lambda.Action1;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class DetailsFragment extends Fragment {
    /**
     * Bundle key that carries the download helper's open-after-download flag across recreation. It
     * is written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_OPEN_AFTER_DOWNLOAD = "open_after_download";
    /**
     * Argument keys. The uuid argument must be stored as a Serializable UUID, and the type string
     * is compared against "fax", "recording", "conference" and "contact".
     */
    public static final String ARG_UUID = "uuid";
    public static final String ARG_TYPE = "type";

    @InjectView(R.id.content) View contentView;
    @InjectView(R.id.progress) View progressView;
    @InjectView(R.id.error) View errorView;
    @InjectView(R.id.errorText) TextView errorTextView;

    @InjectView(R.id.previewPlaceholder) View previewPlaceholder;
    @InjectView(R.id.backgroundPreview) ImageView backgroundPreview;
    @InjectView(R.id.previewSeparator) View previewSeparator;
    @InjectView(R.id.faxPlaceholder) View faxPlaceholder;

    @InjectView(R.id.faxDetails) TextView faxDetails;

    @InjectView(R.id.recordingDetails) ViewGroup recordingDetails;
    @InjectView(R.id.recordingFrom) TextView recordingFrom;
    @InjectView(R.id.recordingDate) TextView recordingDate;

    @InjectView(R.id.conferenceDetails) ViewGroup conferenceDetails;
    @InjectView(R.id.conferencePin) TextView conferencePinView;
    @InjectView(R.id.conferenceNumbersView) ConferenceNumbersView conferenceNumbersView;
    @InjectView(R.id.conferenceMembersView) ConferenceMembersView conferenceMembersView;

    @InjectView(R.id.tagsTitle) TextView tagsHeader;
    @InjectView(R.id.tagsListView) ObjectTagsListView tagsView;
    @InjectView(R.id.sharesHeader) TextView sharesHeader;
    @InjectView(R.id.sharesSummaryView) SharesSummaryView sharesSummaryView;
    @InjectView(R.id.commentsHeader) TextView commentsHeader;
    @InjectView(R.id.commentsPreview) CommentsPreviewView commentsPreview;
    @InjectView(R.id.faxReportsCard) ViewGroup faxReportsCard;
    @InjectView(R.id.faxReportsHeader) TextView faxReportsHeader;
    @InjectView(R.id.faxReportsView) FaxReportsSummaryView faxReportsView;
    /**
     * Null until onCreateOptionsMenu runs, which is why updateFaxMenuItem checks it before use.
     */
    private MenuItem sendFaxMenuItem;

    private Context context;
    private Session session;
    private UUID uuid;
    private String type;
    /**
     * Latest object delivered by objectModel. It is null before the first callback and again
     * whenever the model reports that the object was not found.
     */
    private BaseObject object;
    private ObjectModel objectModel;
    private ObjectTitleFormatter titleFormatter;
    private UserModel userModel;
    private Subscriptions subscriptions = new Subscriptions();
    /**
     * Created only for recordings in onCreateView and null for every other type, so the lifecycle
     * methods check it before forwarding.
     */
    private MediaPlayerControls mediaPlayerControls;
    private PhoneNumberFormatter numberFormatter = new PhoneNumberFormatter();
    private CallMenuHelper callMenuHelper;
    private DownloadMenuHelper downloadMenuHelper;
    private PermissionCheck permissionCheck;
    /**
     * Set only by the phone-number subscription, which is registered for the fax type alone, so
     * for other types it stays false.
     */
    private boolean hasFaxNumbers = false;
    /**
     * Ensures markAsRead sends its tag change at most once for this fragment instance.
     */
    private boolean markedRead = false;

    /**
     * setVisiblePanel makes exactly one of these three panels visible.
     */
    public enum Panel {
        PROGRESS,
        ERROR,
        CONTENT
    }

    /**
     * When a session restart is needed, this returns before any helper or subscription is built
     * and before setHasOptionsMenu, so the menu callbacks that use the helpers are never invoked.
     * The lifecycle methods below repeat the same check or test for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SessionHelper.needsRestart()) {
            return;
        }

        Activity activity = getActivity();
        assert activity != null;
        context = activity;
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        assert args != null;
        uuid = (UUID) args.getSerializable(ARG_UUID);
        type = args.getString(ARG_TYPE);

        // The formatter produces the activity title. It uses fallback strings for unnamed objects,
        // formats numbers by the default locale's country, and resolves numbers to names through
        // the contacts provider.
        titleFormatter = new ObjectTitleFormatter();
        titleFormatter.useUnnamedStrings(activity);
        titleFormatter.useNumberFormatter(Locale.getDefault().getCountry());
        titleFormatter.useContactsLookup(activity.getContentResolver());

        session = SessionManager.getAuthenticatedSession();
        assert session != null;
        downloadMenuHelper = new DownloadMenuHelper(activity, session.getDownloadManager(), uuid, type);
        // The saved flag only exists after recreation. On a fresh start the helper keeps whatever
        // default it was constructed with.
        if (savedInstanceState != null) {
            boolean openAfterDownload = savedInstanceState.getBoolean(KEY_OPEN_AFTER_DOWNLOAD);
            downloadMenuHelper.setOpenAfterDownload(openAfterDownload);
        }
        callMenuHelper = new CallMenuHelper(activity);

        Models models = session.getModels();
        assert models != null;

        // The object model is looked up by both uuid and type. The rest of the fragment relies on
        // that pair matching the object.
        objectModel = models.getObject(uuid, type);
        userModel = models.getUser();

        permissionCheck = new PermissionCheck();

        // Listen to changes and update the view accordingly
        subscriptions.add(objectModel, new Action1<BaseObject>() {
            @Override
            public void call(BaseObject object) {
                // The object is stored before updateFaxMenuItem and onObjectUpdate run, because
                // both read this field. markAsRead also needs user data, so if the user model has
                // not delivered yet it skips without setting markedRead, and a later object
                // callback can try again.
                DetailsFragment.this.object = object;
                updateFaxMenuItem();
                if (object == null) {
                    DetailsFragment.this.setError(activity.getString(R.string.error_object_not_found));
                } else {
                    // Mark as seen if not only rotated
                    if (savedInstanceState == null)
                        markAsRead(object);
                    DetailsFragment.this.onObjectUpdate(object);
                }
            }
        });

        // Like the callbacks below, this writes into injected views. That works because the
        // subscriptions start in onResume, after onCreateView has injected the views, and are
        // cancelled in onPause, before onDestroyView resets them. After feeding the child views,
        // each callback recounts the headers from their current state.
        subscriptions.add(userModel, new Action1<User>() {
            @Override
            public void call(User user) {
                permissionCheck.setUser(user);
                tagsView.setSystemTags(user);
                sharesSummaryView.setUser(user);
                commentsPreview.setUser(user);
                conferenceMembersView.setUser(user);
                updateHeaders();
            }
        });
        subscriptions.add(models.getTags(), new Action1<HashMap<UUID, Tag>>() {
            @Override
            public void call(HashMap<UUID, Tag> tags) {
                permissionCheck.setTags(tags);
                tagsView.setUserTags(tags);
                updateHeaders();
            }
        });
        subscriptions.add(models.getComments(uuid), new Action1<UUIDMap<Comment>>() {
            @Override
            public void call(UUIDMap<Comment> comments) {
                commentsPreview.setComments(comments);
                updateHeaders();
            }
        });
        subscriptions.add(models.getLinks(), new Action1<HashMap<UUID, BasicUser>>() {
            @Override
            public void call(HashMap<UUID, BasicUser> links) {
                sharesSummaryView.setLinks(links);
                commentsPreview.setLinks(links);
                conferenceMembersView.setLinks(links);
                updateHeaders();
            }
        });

        if ("fax".equals(type)) {
            // Recomputed from scratch on every delivery, so numbers that lose fax support are
            // reflected. For example, two numbers with one fax-enabled give true, and an empty map
            // gives false, which hides the send-fax item.
            subscriptions.add(models.getPhoneNumbers(), new Action1<HashMap<String, PhoneNumberDetails>>() {
                @Override
                public void call(HashMap<String, PhoneNumberDetails> phoneNumbers) {
                    hasFaxNumbers = false;
                    for (Map.Entry<String, PhoneNumberDetails> e : phoneNumbers.entrySet())
                        if (e.getValue().faxEnabled)
                            hasFaxNumbers = true;
                    updateFaxMenuItem();
                }
            });
        }
        if ("conference".equals(type)) {
            subscriptions.add(models.getConferenceMembers(uuid), new Action1<ConferenceMembers>() {
                @Override
                public void call(ConferenceMembers members) {
                    conferenceMembersView.setMembers(members);
                }
            });
        }
    }

    /**
     * Only called with a non-null object. It redraws the title, tags, shares, the helpers and the
     * parts specific to the object's class, then shows the content panel. It may run many times as
     * the model changes.
     */
    private void onObjectUpdate(BaseObject object) {
        assert object != null;
        Activity activity = getActivity();
        assert activity != null;

        permissionCheck.setObject(object);

        // Update title and subtitle
        String title = titleFormatter.format(object);
        activity.setTitle(title);

        // Map data from object
        tagsView.setObjectTags(object.tags);
        sharesSummaryView.setObjectTags(object.tags);
        downloadMenuHelper.setObject(object);
        callMenuHelper.setObject(object);

        // Type-specific information
        if (object instanceof Fax) {
            Fax fax = (Fax) object;
            // time is read as seconds, and the long literal keeps the multiplication in long
            // arithmetic. For example, 90 becomes 90000 ms.
            Date date = new Date(fax.time * 1000L);
            String formattedDate = DateFormat.getDateTimeInstance().format(date);

            // Combines the localized status and the timestamp, for example the three-page plural
            // text, a dash, then the formatted date.
            String details = String.format("%s – %s", getFaxStatus(fax), formattedDate);
            faxDetails.setText(details);

            // Only a fax in status "ok" shows the preview image and its placeholder and separator.
            // Any other status hides them again, including after an earlier "ok" delivery had
            // shown them.
            boolean hasContents = "ok".equals(fax.status);
            backgroundPreview.setVisibility(hasContents ? View.VISIBLE : View.GONE);
            previewPlaceholder.setVisibility(hasContents ? View.VISIBLE : View.GONE);
            previewSeparator.setVisibility(hasContents ? View.VISIBLE : View.GONE);

            if (hasContents) {
                DownloadService ds = session.getServiceManager().getDownloadService();
                // Pages are requested with index 1 for the first page. The transform receives the
                // fax's x and y resolution to shape the preview.
                String uri = ds.getFaxPageUri(uuid, 1);

                // Load and set a preview of the first page
                Picasso.with(context)
                        .load(uri)
                        .transform(new FaxPreviewTransform(fax.xRes, fax.yRes))
                        .into(backgroundPreview);
            }

            faxReportsCard.setVisibility(fax.reports.isEmpty() ? View.GONE : View.VISIBLE);
            faxReportsView.setReports(fax.reports);
        }
        // These are separate if blocks, not an else chain. Each block fills only the views that
        // onCreateView left visible for that type.
        if (object instanceof Recording) {
            Recording recording = (Recording) object;
            Date date = new Date(recording.time * 1000L);

            recordingFrom.setText(numberFormatter.formatNumber(recording.from));
            recordingDate.setText(DateFormat.getDateTimeInstance().format(date));
        }
        if (object instanceof Conference) {
            Conference conference = (Conference) object;

            conferenceNumbersView.setData(conference.phones);
            conferencePinView.setText(conference.pin);
            conferenceMembersView.setActive(conference.active);
        }

        // Headers are recounted here because the tags and shares views were just given new object
        // tags, and the fax reports count depends on the object.
        updateHeaders();

        setVisiblePanel(Panel.CONTENT);

    }

    /**
     * Recounts every header from the views' current state, so it can be called from any callback
     * in any order. The fax reports header is touched only once a Fax object has arrived, since
     * object is null before that.
     */
    private void updateHeaders() {
        Resources r = getResources();

        // Update headers with counts
        int tagsCount = tagsView.getCount();
        tagsHeader.setText(r.getQuantityString(R.plurals.tags, tagsCount, tagsCount));

        int sharesCount = sharesSummaryView.getCount();
        sharesHeader.setText(r.getQuantityString(R.plurals.shares, sharesCount, sharesCount));

        CommentsListAdapter commentsAdapter = commentsPreview.getAdapter();
        // If no data present, don't show a count
        if (!commentsAdapter.hasData()) {
            commentsHeader.setText(R.string.comments);
        }
        // If many comments...
        else if (commentsAdapter.getCount() > 15) {
            commentsHeader.setText(R.string.many_comments);
        } else {
            int commentsCount = commentsAdapter.getCount();
            commentsHeader.setText(r.getQuantityString(R.plurals.comments, commentsCount, commentsCount));
        }

        // Fax reports count
        if (object instanceof Fax) {
            int reportsCount = ((Fax) object).reports.size();
            faxReportsHeader.setText(r.getQuantityString(R.plurals.fax_reports, reportsCount, reportsCount));
        }
    }

    /**
     * When a restart is needed this returns null without injecting views. The other paths that
     * write to views are skipped in that case, because no subscriptions exist to call them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (SessionHelper.needsRestart()) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_details, container, false);
        ButterKnife.inject(this, rootView);

        // Start with a progress indicator
        setVisiblePanel(Panel.PROGRESS);

        // Set visibilities of parts depending on type
        boolean isFax = "fax".equals(type);
        boolean isRecording = "recording".equals(type);
        boolean isConference = "conference".equals(type);

        faxPlaceholder.setVisibility(isFax ? View.VISIBLE : View.GONE);
        recordingDetails.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        conferenceDetails.setVisibility(isConference ? View.VISIBLE : View.GONE);

        backgroundPreview.setVisibility(View.GONE);
        previewPlaceholder.setVisibility(View.GONE);
        previewSeparator.setVisibility(View.GONE);
        faxReportsCard.setVisibility(View.GONE);

        // For recordings the player is set up right away from the uuid, with a file name of the
        // uuid plus ".wav", without waiting for the object to arrive.
        if (isRecording) {
            mediaPlayerControls = new MediaPlayerControls(getActivity());
            recordingDetails.addView(mediaPlayerControls);

            // Set the audio file URL to be streamed
            DownloadService downloadService = session.getServiceManager().getDownloadService();
            String uri = downloadService.getRecordingUri(uuid, uuid.toString() + ".wav");
            mediaPlayerControls.setUrl(uri);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with cancel in onPause. Both skip the call under the same restart condition that
        // skipped building the subscriptions in onCreate; the download helper is then unset too.
        if (!SessionHelper.needsRestart())
            subscriptions.start();
        // The download helper is told when the fragment is in the foreground and when it leaves
        // it. It is null only when onCreate returned early.
        if (downloadMenuHelper != null)
            downloadMenuHelper.setAttached(true);
        if (mediaPlayerControls != null)
            mediaPlayerControls.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!SessionHelper.needsRestart())
            subscriptions.cancel();
        if (downloadMenuHelper != null)
            downloadMenuHelper.setAttached(false);
        if (mediaPlayerControls != null)
            mediaPlayerControls.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Only saved when onCreate built the helper. onCreate reads the flag back on recreation.
        if (downloadMenuHelper != null)
            state.putBoolean(KEY_OPEN_AFTER_DOWNLOAD, downloadMenuHelper.getOpenAfterDownload());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected view fields so the fragment holds no views after they are destroyed.
        // The subscriptions that write into those views were already cancelled in onPause.
        ButterKnife.reset(this);
    }

    @OnClick(R.id.previewPlaceholder)
    public void onPreviewPlaceholderClicked() {
        // Make clickable for downloading fax pages as PDF documents
        if ("fax".equals(type))
            downloadMenuHelper.onClick();
    }

    /**
     * Permission levels are compared with compareTo, and anything below PROPAGATE shows a toast
     * instead of the tag dialog.
     */
    @OnClick(R.id.tagsCard)
    public void onTagsClicked() {
        if (permissionCheck.check().compareTo(PermissionCheck.Level.PROPAGATE) < 0) {
            Toast.makeText(context, R.string.change_tags_permission_missing, Toast.LENGTH_SHORT).show();
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            assert fragmentManager != null;
            ChangeTagsFragment.create(uuid).show(fragmentManager, "change-tags");
        }
    }

    @OnClick(R.id.sharesCard)
    public void onSharesClicked() {
        // The transition is applied to the host activity right after starting the new one. The
        // comments and fax reports handlers follow the same pattern.
        context.startActivity(SharesActivity.createIntent(context, uuid, type));
        TransitionHelper.applyNextTransition(getActivity());
    }

    @OnClick(R.id.commentsCard)
    public void onCommentsClicked() {
        context.startActivity(CommentsActivity.createIntent(context, uuid));
        TransitionHelper.applyNextTransition(getActivity());
    }

    @OnClick(R.id.faxReportsCard)
    public void onFaxReportsClicked() {
        context.startActivity(FaxReportsActivity.createIntent(context, uuid));
        TransitionHelper.applyNextTransition(getActivity());
    }

    /**
     * The helpers add their items before the fragment's own menu is inflated. The send-fax item is
     * then captured, and its visibility is computed at once, since the object and numbers may
     * already be known.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        downloadMenuHelper.onCreateOptionsMenu(menu);
        callMenuHelper.onCreateOptionsMenu(menu);

        inflater.inflate(R.menu.details_fragment, menu);

        sendFaxMenuItem = menu.findItem(R.id.action_send_fax);
        updateFaxMenuItem();
    }

    /**
     * Called from the object callback, the phone-number callback and menu creation, so whichever
     * runs last sets the final visibility. Thanks to the && chain, the cast to Fax is reached only
     * when the type is "fax" and object is non-null.
     */
    private void updateFaxMenuItem() {
        if (sendFaxMenuItem != null)
            sendFaxMenuItem.setVisible(
                    "fax".equals(type) &&
                            hasFaxNumbers &&
                            object != null &&
                            "ok".equals(((Fax) object).status)
            );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The download and call helpers get the first chance at each item. A true result from
        // either means the item was handled.
        if (downloadMenuHelper.onOptionsItemSelected(item))
            return true;
        if (callMenuHelper.onOptionsItemSelected(item))
            return true;

        switch (item.getItemId()) {
            case R.id.action_send_fax:
                context.startActivity(FaxSendingActivity.createIntent(context, uuid));
                TransitionHelper.applyNextTransition(getActivity());
                return true;
            case R.id.action_refresh:
                // Just reload all data
                refresh();
                return true;
            case R.id.action_change_description:
                changeDescription();
                return true;
            case R.id.action_delete_object:
                deleteObject();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Invalidates every subscribed model so that fresh data is loaded and delivered through the
     * callbacks again.
     */
    public void refresh() {
        subscriptions.invalidate();
    }

    private void setVisiblePanel(Panel visiblePanel) {
        progressView.setVisibility(visiblePanel == Panel.PROGRESS ? View.VISIBLE : View.GONE);
        errorView.setVisibility(visiblePanel == Panel.ERROR ? View.VISIBLE : View.GONE);
        contentView.setVisibility(visiblePanel == Panel.CONTENT ? View.VISIBLE : View.GONE);
        // Fax details appear only together with the content panel, and only for the fax type, so
        // they stay hidden during progress and error.
        faxDetails.setVisibility(visiblePanel == Panel.CONTENT && "fax".equals(type) ? View.VISIBLE : View.GONE);
    }

    private void setError(CharSequence text) {
        setVisiblePanel(Panel.ERROR);
        errorTextView.setText(text);
    }

    /**
     * Requires at least WRITE permission. The dialog receives the object model's current data,
     * which is null if the object has not loaded.
     */
    private void changeDescription() {
        // Contacts are not offered a description change
        if (type.equals("contact")) {
            return;
        }
        if (permissionCheck.check().compareTo(PermissionCheck.Level.WRITE) < 0) {
            Toast.makeText(context, R.string.change_description_permission_missing, Toast.LENGTH_SHORT).show();
        } else {
            DescriptionChangeDialog dialog = new DescriptionChangeDialog(getActivity(), uuid, type);
            dialog.setObject(objectModel.getData()).show();
        }
    }

    private void deleteObject() {
        boolean purgeNow = false;
        // purgeNow becomes true when the object already carries the user's trash tag, so deleting
        // an item that is already in the trash purges it. If either model has no data yet, it
        // stays false.
        if (objectModel.getData() != null && userModel.getData() != null) {
            UUID tagTrash = userModel.getData().tagTrash;
            purgeNow = objectModel.getData().tags.contains(tagTrash);
        }
        this.session.getService().deleteObject(uuid,
                type,
                purgeNow,
                null,
                new Action1<Exception>() {
                    @Override
                    public void call(Exception e) {
                        Toast.makeText(DetailsFragment.this.context,
                                R.string.error_delete_object_failed, Toast.LENGTH_LONG)
                                .show();
                    }
                }
        );
        // The activity finishes right after the request is issued, without waiting for its result.
        // A failure is reported only through the toast in the error callback.
        Activity activity = getActivity();
        assert activity != null;
        activity.finish();
    }

    /**
     * Only removes the user's unread tag when the object carries it. markedRead is set once user
     * data exists, whether or not a change was sent, so later object updates never resend it.
     */
    private void markAsRead(BaseObject object) {
        if (markedRead)
            return;
        // Remove unread tag if not yet removed
        if (userModel.getData() != null) {
            UUID tagUnread = userModel.getData().tagUnread;
            if (object.tags.contains(tagUnread)) {
                Timber.d("Marking %s %s as read", type, uuid);
                TagChanges changes = new TagChanges();
                changes.delete.add(tagUnread);
                this.session.getService().modifyTags(uuid, changes, null, null);
            }
            markedRead = true;
        }
    }

    /**
     * Maps the fax status string to localized text. "ok" becomes a page-count plural, for example
     * three pages, and any unrecognised status shows the same error text as "fail".
     */
    private String getFaxStatus(Fax fax) {
        Resources res = getResources();

        String status;
        switch (fax.status) {
            case "convert":
                status = res.getString(R.string.converting);
                break;
            case "empty":
                status = res.getString(R.string.empty);
                break;
            case "fail":
                status = res.getString(R.string.error);
                break;
            case "ok":
                status = res.getQuantityString(R.plurals.page_count, fax.pageCount, fax.pageCount);
                break;
            case "record":
                status = res.getString(R.string.receiving);
                break;
            default:
                status = res.getString(R.string.error);
                break;
        }

        return status;
    }
}
