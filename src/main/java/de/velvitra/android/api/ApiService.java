/*
 * Gives callers typed, action-based access to the REST API declared by the nested Retrofit
 * interface. Each wrapper method sends the asynchronous request through an ApiErrorCheck, so a
 * response whose status check fails reaches the error action as an ApiError while a passing one
 * reaches success; many wrappers first unwrap one field from the response envelope. getObject and
 * deleteObject pick a per-type method from a type string, and getEvents turns raw JSON events into
 * Event objects through one shared EventConverter. The blocking forms in the interface are
 * reachable only through getApi and get no status check.
 */
package de.velvitra.android.api;

import com.google.gson.JsonObject;

import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.Comment;
import de.velvitra.android.api.model.Conference;
import de.velvitra.android.api.model.ConferenceBusyState;
import de.velvitra.android.api.model.ConferenceChanges;
import de.velvitra.android.api.model.Contact;
import de.velvitra.android.api.model.Credentials;
import de.velvitra.android.api.model.Fax;
import de.velvitra.android.api.model.FaxChanges;
import de.velvitra.android.api.model.FaxSendInfo;
import de.velvitra.android.api.model.FaxSendResponse;
import de.velvitra.android.api.model.GenericObject;
import de.velvitra.android.api.model.InvitationChangeResponse;
import de.velvitra.android.api.model.InvitationChanges;
import de.velvitra.android.api.model.Link;
import de.velvitra.android.api.model.LinkChanges;
import de.velvitra.android.api.model.NewComment;
import de.velvitra.android.api.model.PhoneNumberDetails;
import de.velvitra.android.api.model.PushAction;
import de.velvitra.android.api.model.Recording;
import de.velvitra.android.api.model.RecordingChanges;
import de.velvitra.android.api.model.SessionInfo;
import de.velvitra.android.api.model.Status;
import de.velvitra.android.api.model.Tag;
import de.velvitra.android.api.model.TagChanges;
import de.velvitra.android.api.model.User;
import de.velvitra.android.api.model.UserChanges;
import de.velvitra.android.api.model.events.Event;
import de.velvitra.android.api.model.wrappers.WrappedComments;
import de.velvitra.android.api.model.wrappers.WrappedConference;
import de.velvitra.android.api.model.wrappers.WrappedContact;
import de.velvitra.android.api.model.wrappers.WrappedEvents;
import de.velvitra.android.api.model.wrappers.WrappedFax;
import de.velvitra.android.api.model.wrappers.WrappedLinks;
import de.velvitra.android.api.model.wrappers.WrappedObjectList;
import de.velvitra.android.api.model.wrappers.WrappedPhoneNumbers;
import de.velvitra.android.api.model.wrappers.WrappedPushConfig;
import de.velvitra.android.api.model.wrappers.WrappedRecording;
import de.velvitra.android.api.model.wrappers.WrappedTags;
import de.velvitra.android.api.model.wrappers.WrappedUser;
import de.velvitra.android.util.lambda.Action0;
import de.velvitra.android.util.lambda.Action1;
import de.velvitra.android.util.lambda.Action2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public class ApiService {

    /**
     * Retrofit 1 endpoint declarations. Methods taking a Callback run asynchronously and report
     * through it; methods returning a value block the calling thread and throw RetrofitError on
     * failure, so Android forbids them on the main thread.
     */
    public interface Api {

        /**
         * Compile-time constant concatenated into the getEvents URL, giving the fixed query
         * timeout=50.
         */
        int EVENTS_TIMEOUT = 50;

        /**
         * GET reads the current session, POST authenticates with the given credentials and DELETE
         * ends it; each comes in a callback form and a blocking form.
         */
        @GET("/api/session")
        void getSession(Callback<SessionInfo> callback);

        @GET("/api/session")
        SessionInfo getSession();

        @POST("/api/session")
        void authSession(@Body Credentials credentials, Callback<SessionInfo> callback);

        @POST("/api/session")
        SessionInfo authSession(@Body Credentials credentials);

        @DELETE("/api/session")
        void deleteSession(Callback<Status> callback);

        @DELETE("/api/session")
        Status deleteSession();

        @GET("/api/user")
        void getUser(Callback<WrappedUser> callback);

        @GET("/api/user")
        WrappedUser getUser();

        @POST("/api/user")
        void changeUser(@Body UserChanges changes, Callback<Status> callback);

        @GET("/api/user/link")
        void getLinks(Callback<WrappedLinks> callback);

        @POST("/api/user/link")
        void modifyLinks(@Body LinkChanges changes, Callback<Status> callback);

        @POST("/api/user/invitation")
        void modifyInvitations(@Body InvitationChanges changes, Callback<InvitationChangeResponse> callback);

        @GET("/api/phone")
        void getPhoneNumbers(Callback<WrappedPhoneNumbers> callback);

        @GET("/api/tag")
        void getTags(Callback<WrappedTags> callback);

        /**
         * Lists the objects carrying the tag with this UUID; every entry of options is sent as a
         * query parameter, so an empty map adds none.
         */
        @GET("/api/tag/{uuid}/object")
        void getObjectList(@Path("uuid") UUID uuid, @QueryMap Map<String, String> options, Callback<WrappedObjectList> callback);

        @GET("/api/tag/{uuid}/object")
        WrappedObjectList getObjectList(@Path("uuid") UUID uuid, @QueryMap Map<String, String> options);

        /**
         * Path UUIDs are inserted in their UUID.toString form.
         */
        @POST("/api/object/{uuid}/tag")
        void modifyTags(@Path("uuid") UUID uuid, @Body TagChanges changes, Callback<Status> callback);

        @GET("/api/object/{uuid}/comment")
        void getComments(@Path("uuid") UUID uuid, @QueryMap Map<String, String> options, Callback<WrappedComments> callback);

        @POST("/api/object/{uuid}/comment")
        void addComment(@Path("uuid") UUID uuid, @Body NewComment comment, Callback<Status> callback);

        @DELETE("/api/comment/{uuid}")
        void deleteComment(@Path("uuid") UUID uuid, Callback<Status> callback);

        @GET("/api/fax/{uuid}")
        void getFax(@Path("uuid") UUID uuid, Callback<WrappedFax> callback);

        @POST("/api/fax/{uuid}")
        void modifyFax(@Path("uuid") UUID uuid, @Body FaxChanges changes, Callback<Status> callback);

        @DELETE("/api/fax/{uuid}")
        void deleteFax(@Path("uuid") UUID uuid, @Query("purge") Boolean purge, Callback<Status> callback);

        @POST("/api/fax/{uuid}/send")
        void sendFax(@Path("uuid") UUID uuid, @Body FaxSendInfo info, Callback<FaxSendResponse> callback);

        @GET("/api/recording/{uuid}")
        void getRecording(@Path("uuid") UUID uuid, Callback<WrappedRecording> callback);

        @POST("/api/recording/{uuid}")
        void modifyRecording(@Path("uuid") UUID uuid, @Body RecordingChanges info, Callback<Status> callback);

        @DELETE("/api/recording/{uuid}")
        void deleteRecording(@Path("uuid") UUID uuid, @Query("purge") Boolean purge, Callback<Status> callback);

        @GET("/api/contact/{uuid}")
        void getContact(@Path("uuid") UUID uuid, Callback<WrappedContact> callback);

        @GET("/api/contact/{uuid}")
        WrappedContact getContact(@Path("uuid") UUID uuid);

        @GET("/api/conference/{uuid}")
        void getConference(@Path("uuid") UUID uuid, Callback<WrappedConference> callback);

        @POST("/api/conference/{uuid}")
        void modifyConference(@Path("uuid") UUID uuid, @Body ConferenceChanges changes, Callback<Status> callback);

        @DELETE("/api/conference/{uuid}")
        void deleteConference(@Path("uuid") UUID uuid, @Query("purge") Boolean purge, Callback<Status> callback);

        /**
         * Subscribing is a GET on the conference's event resource and unsubscribing a DELETE on
         * the same path.
         */
        @GET("/api/conference/{uuid}/event")
        void subscribeConference(@Path("uuid") UUID uuid, Callback<ConferenceBusyState> callback);

        @DELETE("/api/conference/{uuid}/event")
        void unsubscribeConference(@Path("uuid") UUID uuid, Callback<Status> callback);

        /**
         * A null next leaves that parameter off, so the request carries only timeout.
         */
        @GET("/api/event?timeout=" + EVENTS_TIMEOUT)
        void getEvents(@Query("next") Integer next, Callback<WrappedEvents> callback);

        /**
         * Push configuration has only blocking forms and no wrapper method in this class.
         */
        @GET("/api/push")
        WrappedPushConfig getPushConfig();

        @POST("/api/push")
        Status changePushConfig(@Body PushAction config);

    }

    /**
     * Retrofit-generated implementation of Api; every wrapper method below sends its request
     * through it.
     */
    private final Api api;

    /**
     * One converter instance serves every getEvents response.
     */
    private final EventConverter converter = new EventConverter();

    public ApiService(RestAdapter restAdapter) {
        // create builds the Api implementation from the adapter's endpoint, converter and client
        // settings.
        this.api = restAdapter.create(Api.class);
    }

    /**
     * Exposes the raw interface; calls made on it bypass ApiErrorCheck, so an error status arrives
     * as an ordinary result.
     */
    public Api getApi() {
        return api;
    }

    /**
     * Passes the whole SessionInfo to success once its status check passes; transport and status
     * failures both go to error.
     */
    public void getSession(final Action1<SessionInfo> success, final Action1<Exception> error) {
        api.getSession(new ApiErrorCheck<>(success, error));
    }

    public void authSession(Credentials credentials, final Action1<SessionInfo> success, final Action1<Exception> error) {
        api.authSession(credentials, new ApiErrorCheck<>(success, error));
    }

    /**
     * The Action0 constructor of ApiErrorCheck drops the Status body and tolerates a null success.
     */
    public void deleteSession(final Action0 success, final Action1<Exception> error) {
        api.deleteSession(new ApiErrorCheck<>(success, error));
    }

    /**
     * Unwraps the user field of the envelope. Unlike the Action0 forms, success is called without
     * a null check, so it must be non-null.
     */
    public void getUser(final Action1<User> success, final Action1<Exception> error) {
        api.getUser(new ApiErrorCheck<>(new Action1<WrappedUser>() {
            @Override
            public void call(WrappedUser result) {
                success.call(result.user);
            }
        }, error));
    }

    public void changeUser(UserChanges changes, final Action0 success, final Action1<Exception> error) {
        api.changeUser(changes, new ApiErrorCheck<>(success, error));
    }

    /**
     * Delivers the links map and the knows map, both keyed by UUID, as the two arguments of one
     * call.
     */
    public void getLinks(final Action2<Map<UUID, Link>, Map<UUID, BasicUser>> success, final Action1<Exception> error) {
        api.getLinks(new ApiErrorCheck<>(new Action1<WrappedLinks>() {
            @Override
            public void call(WrappedLinks result) {
                success.call(result.links, result.knows);
            }
        }, error));
    }

    public void modifyLinks(LinkChanges changes, final Action0 success, final Action1<Exception> error) {
        api.modifyLinks(changes, new ApiErrorCheck<>(success, error));
    }

    public void modifyInvitations(InvitationChanges changes, final Action1<InvitationChangeResponse> success, final Action1<Exception> error) {
        api.modifyInvitations(changes, new ApiErrorCheck<>(success, error));
    }

    /**
     * Delivers the phoneNumbers map, keyed by String, after unwrapping it from the envelope.
     */
    public void getPhoneNumbers(final Action1<HashMap<String, PhoneNumberDetails>> success, final Action1<Exception> error) {
        api.getPhoneNumbers(new ApiErrorCheck<>(new Action1<WrappedPhoneNumbers>() {
            @Override
            public void call(WrappedPhoneNumbers result) {
                success.call(result.phoneNumbers);
            }
        }, error));
    }

    public void getTags(final Action1<HashMap<UUID, Tag>> success, final Action1<Exception> error) {
        api.getTags(new ApiErrorCheck<>(new Action1<WrappedTags>() {
            @Override
            public void call(WrappedTags result) {
                success.call(result.tags);
            }
        }, error));
    }

    /**
     * tag is the UUID of the tag whose objects are listed and options become query parameters. The
     * LinkedHashMap keeps the objects in the order they were parsed from the response.
     */
    public void getObjectList(UUID tag, Map<String, String> options, final Action1<LinkedHashMap<UUID, GenericObject>> success, final Action1<Exception> error) {
        api.getObjectList(tag, options, new ApiErrorCheck<>(new Action1<WrappedObjectList>() {
            @Override
            public void call(WrappedObjectList result) {
                success.call(result.objects);
            }
        }, error));
    }

    public void modifyTags(UUID uuid, TagChanges changes, final Action0 success, final Action1<Exception> error) {
        api.modifyTags(uuid, changes, new ApiErrorCheck<>(success, error));
    }

    public void getComments(UUID uuid, Map<String, String> options, final Action1<LinkedHashMap<UUID, Comment>> success, final Action1<Exception> error) {
        api.getComments(uuid, options, new ApiErrorCheck<>(new Action1<WrappedComments>() {
            @Override
            public void call(WrappedComments result) {
                success.call(result.comments);
            }
        }, error));
    }

    /**
     * Convenience form that wraps plain text in a NewComment before sending.
     */
    public void addComment(UUID uuid, String text, final Action0 success, final Action1<Exception> error) {
        addComment(uuid, new NewComment(text), success, error);
    }

    public void addComment(UUID uuid, NewComment comment, final Action0 success, final Action1<Exception> error) {
        api.addComment(uuid, comment, new ApiErrorCheck<>(success, error));
    }

    public void deleteComment(UUID uuid, final Action0 success, final Action1<Exception> error) {
        api.deleteComment(uuid, new ApiErrorCheck<>(success, error));
    }

    /**
     * Dispatches on type to the matching typed getter and adapts its result to BaseObject; the
     * anonymous wrappers are needed because an Action1<BaseObject> is not an Action1<Fax> in Java
     * generics. For example, type "recording" fetches through getRecording and hands the Recording
     * to success. An unknown type throws UnsupportedOperationException before any request is made,
     * and a null type throws NullPointerException from the string switch.
     */
    public void getObject(UUID uuid, String type, final Action1<BaseObject> success, final Action1<Exception> error) {
        switch (type) {
            case "fax":
                getFax(uuid, new Action1<Fax>() {
                    @Override
                    public void call(Fax object) {
                        success.call(object);
                    }
                }, error);
                break;
            case "recording":
                getRecording(uuid, new Action1<Recording>() {
                    @Override
                    public void call(Recording object) {
                        success.call(object);
                    }
                }, error);
                break;
            case "contact":
                getContact(uuid, new Action1<Contact>() {
                    @Override
                    public void call(Contact object) {
                        success.call(object);
                    }
                }, error);
                break;
            case "conference":
                getConference(uuid, new Action1<Conference>() {
                    @Override
                    public void call(Conference object) {
                        success.call(object);
                    }
                }, error);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Handles fax, recording and conference only; "contact", which getObject accepts, throws
     * UnsupportedOperationException here, as does any other type.
     */
    public void deleteObject(UUID uuid, String type, boolean purge, final Action0 success, final Action1<Exception> error) {
        switch (type) {
            case "fax":
                deleteFax(uuid, purge, success, error);
                break;
            case "recording":
                deleteRecording(uuid, purge, success, error);
                break;
            case "conference":
                deleteConference(uuid, purge, success, error);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Unwraps the fax field after the status check; getObject uses this for type "fax".
     */
    public void getFax(UUID uuid, final Action1<Fax> success, final Action1<Exception> error) {
        api.getFax(uuid, new ApiErrorCheck<>(new Action1<WrappedFax>() {
            @Override
            public void call(WrappedFax result) {
                success.call(result.fax);
            }
        }, error));
    }

    public void modifyFax(UUID uuid, FaxChanges changes, final Action0 success, final Action1<Exception> error) {
        api.modifyFax(uuid, changes, new ApiErrorCheck<>(success, error));
    }

    public void deleteFax(UUID uuid, boolean purge, final Action0 success, final Action1<Exception> error) {
        // false is mapped to null so the parameter disappears: purge true sends purge=true, while
        // purge false sends no purge parameter at all rather than purge=false.
        api.deleteFax(uuid, purge ? true : null, new ApiErrorCheck<>(success, error));
    }

    /**
     * Wraps from and to in a FaxSendInfo body and, once the status check passes, gives success the
     * uuid field of the FaxSendResponse.
     */
    public void sendFax(UUID uuid, String from, String to, final Action1<UUID> success, final Action1<Exception> error) {
        api.sendFax(uuid, new FaxSendInfo(from, to), new ApiErrorCheck<>(new Action1<FaxSendResponse>() {
            @Override
            public void call(FaxSendResponse status) {
                success.call(status.uuid);
            }
        }, error));
    }

    public void getRecording(UUID uuid, final Action1<Recording> success, final Action1<Exception> error) {
        api.getRecording(uuid, new ApiErrorCheck<>(new Action1<WrappedRecording>() {
            @Override
            public void call(WrappedRecording result) {
                success.call(result.recording);
            }
        }, error));
    }

    public void modifyRecording(UUID uuid, RecordingChanges changes, final Action0 success, final Action1<Exception> error) {
        api.modifyRecording(uuid, changes, new ApiErrorCheck<>(success, error));
    }

    public void deleteRecording(UUID uuid, boolean purge, final Action0 success, final Action1<Exception> error) {
        // Same purge mapping as deleteFax: false omits the parameter.
        api.deleteRecording(uuid, purge ? true : null, new ApiErrorCheck<>(success, error));
    }

    public void getContact(UUID uuid, final Action1<Contact> success, final Action1<Exception> error) {
        api.getContact(uuid, new ApiErrorCheck<>(new Action1<WrappedContact>() {
            @Override
            public void call(WrappedContact result) {
                success.call(result.contact);
            }
        }, error));
    }

    /**
     * Unwraps the conference field; the modify and delete calls below use the same path.
     */
    public void getConference(UUID uuid, final Action1<Conference> success, final Action1<Exception> error) {
        api.getConference(uuid, new ApiErrorCheck<>(new Action1<WrappedConference>() {
            @Override
            public void call(WrappedConference result) {
                success.call(result.conference);
            }
        }, error));
    }

    public void modifyConference(UUID uuid, ConferenceChanges changes, final Action0 success, final Action1<Exception> error) {
        api.modifyConference(uuid, changes, new ApiErrorCheck<>(success, error));
    }

    public void deleteConference(UUID uuid, boolean purge, final Action0 success, final Action1<Exception> error) {
        api.deleteConference(uuid, purge ? true : null, new ApiErrorCheck<>(success, error));
    }

    /**
     * The whole ConferenceBusyState is passed on, not an unwrapped field.
     */
    public void subscribeConference(UUID uuid, final Action1<ConferenceBusyState> success, final Action1<Exception> error) {
        api.subscribeConference(uuid, new ApiErrorCheck<>(success, error));
    }

    /**
     * Unlike the other Status calls, success receives the Status object itself.
     */
    public void unsubscribeConference(UUID uuid, final Action1<Status> success, final Action1<Exception> error) {
        api.unsubscribeConference(uuid, new ApiErrorCheck<>(success, error));
    }

    /**
     * Each raw JsonObject in result.events is converted in order into an Event, so the list given
     * to success keeps the response order. result.next is passed on unchanged as the second
     * argument and has the type of the next parameter, so it can be fed into the following call. A
     * null next sends only the timeout.
     */
    public void getEvents(Integer next, final Action2<List<Event>, Integer> success, final Action1<Exception> error) {
        api.getEvents(next, new ApiErrorCheck<>(new Action1<WrappedEvents>() {
            @Override
            public void call(WrappedEvents result) {
                // Presized to the event count; an empty events array still calls success, with an
                // empty list.
                List<Event> events = new ArrayList<>(result.events.size());
                for (JsonObject e : result.events) {
                    events.add(converter.convert(e));
                }
                success.call(events, result.next);
            }
        }, error));
    }

}
