/*
 * Binds the views of the details layout to a DetailsFragment's fields, hooks up its click
 * handlers, and later clears those fields. inject looks up each view by resource id through the
 * Finder, casts it to the field's declared type, and stores it on the target. For five views it
 * also registers a click listener that forwards to a method on the fragment. reset nulls exactly
 * the 25 fields that inject assigns, so the fragment keeps no view references once its view
 * hierarchy is gone. The fragment reaches these through ButterKnife.inject in onCreateView and
 * ButterKnife.reset in onDestroyView.
 */
package de.velvitra.android.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvitra.android.R;
import de.velvitra.android.ui.views.CommentsPreviewView;
import de.velvitra.android.ui.views.ConferenceMembersView;
import de.velvitra.android.ui.views.ConferenceNumbersView;
import de.velvitra.android.ui.views.FaxReportsSummaryView;
import de.velvitra.android.ui.views.ObjectTagsListView;
import de.velvitra.android.ui.views.SharesSummaryView;

public class DetailsFragment$$ViewInjector {
    /**
     * findRequiredView fails instead of returning null when an id is missing from the source, and
     * its last argument names the field or method for that failure message. The casts throw if the
     * layout declares a different view class than the field expects. target is final so the
     * anonymous listeners below can capture it and call back into the fragment later.
     */
    public static void inject(ButterKnife.Finder finder, final de.velvitra.android.ui.fragments.DetailsFragment target, Object source) {
        View view;
        // One local view is reused for every lookup, and each assignment reads it before the next
        // findRequiredView overwrites it.
        view = finder.findRequiredView(source, R.id.content, "field 'contentView'");
        target.contentView = view;
        view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = view;
        view = finder.findRequiredView(source, R.id.error, "field 'errorView'");
        target.errorView = view;
        view = finder.findRequiredView(source, R.id.errorText, "field 'errorTextView'");
        target.errorTextView = (TextView) view;
        // This view is both stored and clickable. The click reaches onPreviewPlaceholderClicked,
        // which only starts a download when the fragment's type is "fax". For other types a click
        // does nothing.
        view = finder.findRequiredView(source, R.id.previewPlaceholder, "field 'previewPlaceholder' and method 'onPreviewPlaceholderClicked'");
        target.previewPlaceholder = view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0) {
                        target.onPreviewPlaceholderClicked();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.backgroundPreview, "field 'backgroundPreview'");
        target.backgroundPreview = (ImageView) view;
        view = finder.findRequiredView(source, R.id.previewSeparator, "field 'previewSeparator'");
        target.previewSeparator = view;
        view = finder.findRequiredView(source, R.id.faxPlaceholder, "field 'faxPlaceholder'");
        target.faxPlaceholder = view;
        view = finder.findRequiredView(source, R.id.faxDetails, "field 'faxDetails'");
        target.faxDetails = (TextView) view;
        view = finder.findRequiredView(source, R.id.recordingDetails, "field 'recordingDetails'");
        target.recordingDetails = (ViewGroup) view;
        view = finder.findRequiredView(source, R.id.recordingFrom, "field 'recordingFrom'");
        target.recordingFrom = (TextView) view;
        view = finder.findRequiredView(source, R.id.recordingDate, "field 'recordingDate'");
        target.recordingDate = (TextView) view;
        view = finder.findRequiredView(source, R.id.conferenceDetails, "field 'conferenceDetails'");
        target.conferenceDetails = (ViewGroup) view;
        view = finder.findRequiredView(source, R.id.conferencePin, "field 'conferencePinView'");
        target.conferencePinView = (TextView) view;
        view = finder.findRequiredView(source, R.id.conferenceNumbersView, "field 'conferenceNumbersView'");
        target.conferenceNumbersView = (ConferenceNumbersView) view;
        view = finder.findRequiredView(source, R.id.conferenceMembersView, "field 'conferenceMembersView'");
        target.conferenceMembersView = (ConferenceMembersView) view;
        view = finder.findRequiredView(source, R.id.tagsTitle, "field 'tagsHeader'");
        target.tagsHeader = (TextView) view;
        view = finder.findRequiredView(source, R.id.tagsListView, "field 'tagsView'");
        target.tagsView = (ObjectTagsListView) view;
        view = finder.findRequiredView(source, R.id.sharesHeader, "field 'sharesHeader'");
        target.sharesHeader = (TextView) view;
        view = finder.findRequiredView(source, R.id.sharesSummaryView, "field 'sharesSummaryView'");
        target.sharesSummaryView = (SharesSummaryView) view;
        view = finder.findRequiredView(source, R.id.commentsHeader, "field 'commentsHeader'");
        target.commentsHeader = (TextView) view;
        view = finder.findRequiredView(source, R.id.commentsPreview, "field 'commentsPreview'");
        target.commentsPreview = (CommentsPreviewView) view;
        // The reports card is stored so the fragment can hide it when a fax has no reports, and it
        // is also clickable to open the reports screen.
        view = finder.findRequiredView(source, R.id.faxReportsCard, "field 'faxReportsCard' and method 'onFaxReportsClicked'");
        target.faxReportsCard = (ViewGroup) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0) {
                        target.onFaxReportsClicked();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.faxReportsHeader, "field 'faxReportsHeader'");
        target.faxReportsHeader = (TextView) view;
        view = finder.findRequiredView(source, R.id.faxReportsView, "field 'faxReportsView'");
        target.faxReportsView = (FaxReportsSummaryView) view;
        // The tags, shares and comments cards have no field on the fragment. The looked-up view is
        // used only to attach a listener, so reset has nothing to clear for these three.
        view = finder.findRequiredView(source, R.id.tagsCard, "method 'onTagsClicked'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0) {
                        target.onTagsClicked();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.sharesCard, "method 'onSharesClicked'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0) {
                        target.onSharesClicked();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.commentsCard, "method 'onCommentsClicked'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0) {
                        target.onCommentsClicked();
                    }
                }
        );
    }
    /**
     * Only the fields are cleared. Click listeners stay on the views themselves, which still hold
     * the captured target until the views are released.
     */
    public static void reset(de.velvitra.android.ui.fragments.DetailsFragment target) {
        target.contentView = null;
        target.progressView = null;
        target.errorView = null;
        target.errorTextView = null;
        target.previewPlaceholder = null;
        target.backgroundPreview = null;
        target.previewSeparator = null;
        target.faxPlaceholder = null;
        target.faxDetails = null;
        target.recordingDetails = null;
        target.recordingFrom = null;
        target.recordingDate = null;
        target.conferenceDetails = null;
        target.conferencePinView = null;
        target.conferenceNumbersView = null;
        target.conferenceMembersView = null;
        target.tagsHeader = null;
        target.tagsView = null;
        target.sharesHeader = null;
        target.sharesSummaryView = null;
        target.commentsHeader = null;
        target.commentsPreview = null;
        target.faxReportsCard = null;
        target.faxReportsHeader = null;
        target.faxReportsView = null;
    }
}
