/*
 * Retrofit callback that puts an API status check in front of the success and error actions kept
 * by ActionsCallback. A parsed response that fails checkStatus is logged and becomes an ApiError
 * holding the status and raw response, which goes to the error path; a passing one goes to
 * success. Transport and parsing failures arrive as RetrofitError and go to error unchanged.
 */
package de.velvitra.android.api;

import de.velvitra.android.api.model.Status;
import de.velvitra.android.util.ActionsCallback;
import de.velvitra.android.util.lambda.Action0;
import de.velvitra.android.util.lambda.Action1;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class ApiErrorCheck<T extends Status> extends ActionsCallback<T> implements Callback<T> {

    public ApiErrorCheck(de.velvitra.android.util.Callback<T> callback) {
        super(callback);
    }

    public ApiErrorCheck(Action1<T> success) {
        super(success);
    }

    /**
     * Adapts an argument-less action: the parsed result is dropped and a null success is ignored.
     */
    public ApiErrorCheck(final Action0 success, final Action1<Exception> error) {
        super(new Action1<T>() {
            @Override
            public void call(T result) {
                if (success != null)
                    success.call();
            }
        }, error);
    }

    public ApiErrorCheck(final Action1<T> success, final Action1<Exception> error) {
        super(success, error);
    }

    @Override
    public void success(T result, Response response) {
        if (!result.checkStatus()) {
            Timber.w("API returned error status: %s", result.status);
            error(new ApiError(result.status, response));
        } else {
            success(result);
        }
    }

    @Override
    public void failure(RetrofitError e) {
        error(e);
    }

}
