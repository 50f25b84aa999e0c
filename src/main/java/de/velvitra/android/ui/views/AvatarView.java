/*
 * Image view that shows a user's picture cropped to a circle, or a placeholder image. setUUID
 * builds the picture URL through the DownloadService of the current authenticated session and
 * loads it asynchronously with Picasso. With no session or no UUID, it shows the placeholder
 * instead.
 */
package de.velvitra.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.velvitra.android.R;
import de.velvitra.android.api.DownloadService;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.misc.CircleTransform;

import java.util.UUID;

/**
 * Custom view to display an avatar i.e. a picture of a user.
 */
public class AvatarView extends ImageView {

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Sets an accessibility description and shows the placeholder immediately, so the view is
        // never blank before setUUID.
        setContentDescription(context.getString(R.string.avatar));
        clear();
    }

    public void clear() {
        setImageResource(R.drawable.avatar_placeholder);
    }

    /**
     * A null UUID, or no authenticated session, resets the view to the placeholder instead of
     * starting a load.
     */
    public void setUUID(UUID uuid) {
        DownloadService service = getService();
        if (service == null || uuid == null) {
            clear();
            return;
        }

        // Requests the medium-size picture. The UUID followed by ".jpg" is passed as the file
        // name.
        String uri = service.getUserPicture(uuid, DownloadService.UserPictureSize.MEDIUM, uuid + ".jpg");

        // Picasso shows the placeholder while loading and applies the circular crop before setting
        // the result on this view.
        Picasso.with(getContext())
                .load(uri)
                .placeholder(R.drawable.avatar_placeholder)
                .transform(new CircleTransform())
                .into(this);
    }

    /**
     * Returns null when there is no authenticated session, so getAuthenticatedSession is only
     * called when one exists.
     */
    private static DownloadService getService() {
        if (!SessionManager.hasAuthenticatedSession()) {
            return null;
        }

        Session session = SessionManager.getAuthenticatedSession();
        return session.getServiceManager().getDownloadService();
    }
}
