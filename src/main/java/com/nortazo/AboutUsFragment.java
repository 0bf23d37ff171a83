/*
 * Fetches one institute's profile from a remote service and shows its first-tab HTML text in a
 * single TextView. onCreateView inflates the layout and binds the text view, then initData reads
 * the stored user id and the institute hash from the fragment arguments and passes the hash to
 * loadUniProfile. loadUniProfile shows a progress dialog and enqueues a Retrofit call. The
 * callback either renders the text or shows a toast, and it dismisses the dialog in every case.
 * The call and the dialog are also kept in fields so onDestroyView can cancel the call and dismiss
 * the dialog once the view goes away.
 */
package com.nortazo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.api.CareerInstitute;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AboutUsFragment extends Fragment{
    private static final String LOG_TAG = AboutUsFragment.class.getSimpleName();
    /**
     * Holds the last non-null response body; it is assigned before the inst hash check, so it can
     * hold a body whose text was never shown.
     */
    private CareerInstitute institute;
    private TextView instituteText;
    private String userId;
    private Call<CareerInstitute> profileCall;
    /**
     * The same dialog as the callback's local p_dialog, kept so onDestroyView can dismiss it; it
     * is set to null there.
     */
    private MaterialDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.university_about_text,container,false);
        instituteText = (TextView) layout.findViewById(R.id.tvItem);
        // instituteText must be bound before initData starts the request, because the response
        // writes straight into it.
        initData();
        return layout;
    }

    @Override
    public void onDestroyView() {
        if (profileCall != null) {
            profileCall.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroyView();
    }

    private void initData(){
        // Mode 0 is Context.MODE_PRIVATE; a missing user_id falls back to an empty string and is
        // still sent.
        SharedPreferences prefs =  getActivity().getSharedPreferences("user", 0);
        userId = prefs.getString("user_id", "");
        // Precondition: the fragment must be created with an arguments Bundle, otherwise
        // getArguments() returns null and this line throws.
        String insHash = getArguments().getString("inst_hash");
        loadUniProfile(insHash);
    }

    private void loadUniProfile(String instHash){
        Log.d(LOG_TAG, "getUniProfile: "+instHash);
        // The indeterminate spinner is shown before the request is built, so it stays visible
        // until a callback dismisses it.
        final MaterialDialog p_dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
        progressDialog = p_dialog;

        // A new Retrofit instance is built on every load; it uses the default OkHttp client and
        // its default timeouts.
        Retrofit restAdapter = new Retrofit.Builder().baseUrl(BaseUrl.BASEURL_CAREER_QUERY.getUrl())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiService careerService = restAdapter.create(ApiService.class);
        Log.d(LOG_TAG, "getUniProfile:  data :" + userId + instHash);
        // The call is kept in a field so onDestroyView can cancel it once the view is gone.
        profileCall = careerService.getCareerInstDetails(userId, 1030L, instHash);

        // Retrofit on Android delivers both callbacks on the main thread, so the view and Toast
        // calls below need no thread hop.
        profileCall.enqueue(new Callback<CareerInstitute>() {
            @Override
            public void onResponse(Call<CareerInstitute> call, Response<CareerInstitute> response) {
                Log.d(LOG_TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(LOG_TAG, "onResponse: successful");
                    if(response.body()!=null){
                    institute = response.body();
                    // The text is rendered only when the inst hash is present; a body without one
                    // is treated the same as no institute.
                    if(institute!=null && institute.getInstHash()!=null) {
                        instituteText.setText(Html.fromHtml(institute.getTab1Text()));
                    }else{
                        // getActivity() is null once the fragment is detached, so the toast is
                        // skipped if the reply arrives late.
                        if(getActivity()!=null)
                        Toast.makeText(getActivity(),"No institute available", Toast.LENGTH_SHORT).show();
                    }
                    }else{
                        Log.d(LOG_TAG, "onResponse: No institutes available");
                        if(getActivity()!=null)
                        Toast.makeText(getActivity(),"No institute available",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status is only logged; the user gets no message apart from the
                    // dialog closing.
                    Log.w(LOG_TAG, "onResponse: unsuccessful " + response.code() + "  " + response.message());
                }
                // This runs after every branch above, including unsuccessful statuses, so the
                // spinner never stays up after a reply.
                if (p_dialog != null && p_dialog.isShowing()) {
                    p_dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CareerInstitute> call, Throwable t) {
                Log.e(LOG_TAG, "onFailure: " + t.getMessage());
                t.printStackTrace();
                if (p_dialog != null && p_dialog.isShowing()) {
                    p_dialog.dismiss();
                }
            }
        });
    }
}
