/*
 * Shows a list of PDF entries fetched from a remote API in a RecyclerView, and lets the user open
 * each one in an in-app web viewer or download it. onCreateView builds the views and calls
 * fetchPdfs only when the network is available. fetchPdfs shows a blocking progress dialog and
 * enqueues an asynchronous Retrofit call; on success it either installs a PdfAdapter wrapped in a
 * slide-in animation adapter or shows the empty message. The host activity must implement
 * OnPdfActionListener, which onAttach enforces; each download tap is reported to it, and the
 * adapter also handles the storage-write permission before saving the file through AppHelper.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.api.ApiService;
import com.nortazo.api.StudyZoneData;
import com.nortazo.careerflite.R;
import com.nortazo.config.BaseUrl;
import com.nortazo.helper.AppHelper;
import com.nortazo.helper.RetrofitFactory;
import com.nortazo.tab.WebArticle;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PDFFragment extends Fragment {

  private static final String logTag = PDFFragment.class.getSimpleName();

  /**
   * Both views are assigned in onCreateView and later read from the network callback, so the view
   * must exist before fetchPdfs runs.
   */
  private TextView emptyText;
  private RecyclerView pdfList;

  /**
   * Holds the host activity, cast in onAttach; the adapter's download button calls it on every
   * tap.
   */
  private OnPdfActionListener actionListener;

  public static PDFFragment newInstance(){
    return new PDFFragment();
  }

  @Override
  public void onAttach(Context context) {
    Log.d(logTag, "onAttach: ");
    // A host that does not implement the interface fails here, and the exception is rethrown
    // carrying the host's description so the crash names the offending activity.
    try {
      actionListener = (OnPdfActionListener) context;
      Log.d(logTag, "onAttach: listener initialized");
    } catch (ClassCastException e){
      throw new ClassCastException(context.toString() + " must implement OnItemSelectedListener");
    }
    // Reached only after a successful cast, since a failed cast throws first.
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.recycler_list, container, false);
    // The shared recycler_list layout contains an include1 section that this screen does not use,
    // so it is hidden.
    RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.include1);
    layout.setVisibility(View.GONE);

    emptyText = (TextView) rootView.findViewById(R.id.norecord);
    pdfList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    pdfList.setLayoutManager(new LinearLayoutManager(getActivity()));
    AppHelper.setBackgroundColor(getActivity(), rootView.findViewById(R.id.rlRecyclerView), R.color.post_bg);

    // Without a network no request is made: the list stays empty, the empty text is not shown and
    // only the alert appears.
    if (AppHelper.isNetworkAvailable(getActivity())) {
      fetchPdfs();
    } else {
      AppHelper.showAlertDialog(getActivity(), getResources().getString(R.string.network)
          , getResources().getString(R.string.no_network_Connection), false);
    }

    return rootView;
  }

  private void fetchPdfs(){

    Log.d(logTag, "getPdf: ");
    // This dialog is dismissed from every callback branch, but only while the fragment is still
    // attached to an activity.
    final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
        .title(R.string.loading)
        .content(R.string.please_wait)
        .progress(true, 0)
        .show();

    ApiService apiService =
        RetrofitFactory.createRetrofit(BaseUrl.BASEURL_HOME.getUrl())
            .create(ApiService.class);
    // The second argument selects the kind of content requested, here "pdf".
    Call<List<StudyZoneData>> pdfCall = apiService.listAppData("YOUR_API_KEY", "pdf");
    // enqueue returns at once; Retrofit delivers onResponse or onFailure later on the Android main
    // thread, so views can be touched directly.
    pdfCall.enqueue(new Callback<List<StudyZoneData>>() {
      @Override
      public void onResponse(Call<List<StudyZoneData>> call, Response<List<StudyZoneData>> response) {
        if(response.isSuccessful()){
          Log.d(logTag, "onResponse: success");
          Log.d(logTag, "onResponse: " + response.body().toString());
          PDFFragment.PdfAdapter pdfAdapter;
          // An empty list swaps the RecyclerView for the empty-state text instead of attaching an
          // adapter with no rows.
          if(response.body().size() > 0) {
            // The activity is passed as the adapter's context and is later used for permission
            // checks, dialogs and the download call.
            pdfAdapter = new PDFFragment.PdfAdapter(response.body(), getActivity());
            pdfList.setItemAnimator(new SlideInRightAnimator());
            pdfList.setAdapter(new SlideInRightAnimationAdapter(pdfAdapter));
          } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No magazine available");
            pdfList.setVisibility(View.GONE);
          }
          if(getActivity() != null) {
            if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
            }
          }
        }else {
          // Non-2xx HTTP statuses arrive here, not in onFailure; the status code and message are
          // logged before the error toast.
          Log.w(logTag, "onResponse: unsuccessful " + response.code() + " " + response.message());
          if(getActivity() != null) {
            if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
            }
            Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
          }
        }
      }

      @Override
      public void onFailure(Call<List<StudyZoneData>> call, Throwable t) {
        // Reached when no HTTP response was obtained, for example on a connection error or a body
        // that cannot be converted.
        Log.w(logTag, "onFailure: " + t.getMessage());
        if(getActivity() != null) {
          if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
          }
          Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
        }
      }
    });


  }

  /**
   * A non-static inner class, so its click handlers can use getActivity, startActivity and
   * actionListener of the enclosing fragment.
   */
  private class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.PdfViewHolder>{

    List<StudyZoneData> pdfs;
    private Context context;

    PdfAdapter(List<StudyZoneData> pdfs, Context context) {
      this.pdfs = pdfs;
      this.context = context;
    }

    @Override
    public PdfViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_sz, viewGroup, false);
      return new PdfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PdfViewHolder holder, final int position) {
      holder.titleView.setText(pdfs.get(position).getTitle());
      // A null or empty subtitle still sets the text to "", so a recycled holder never keeps the
      // previous row's description.
      if(pdfs.get(position).getSubTitle() != null && !pdfs.get(position).getSubTitle().isEmpty()) {
        holder.descriptionView.setText(pdfs.get(position).getSubTitle());
      } else {
        holder.descriptionView.setText("");
      }
      // Opens WebArticle with the entry's url and title. The "activity" tag only changes
      // WebArticle's back handling when it is "gcm", so here back simply finishes.
      holder.cardView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Log.d(logTag, "onClick: " + pdfs.get(position).getUrl());
          Intent intent = new Intent(getActivity(), WebArticle.class);
          intent.putExtra("url", pdfs.get(position).getUrl());
          intent.putExtra("info_title",pdfs.get(position).getTitle());
          intent.putExtra("activity", "PDFFragment");
          startActivity(intent);
        }
      });
      holder.downloadView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The listener is notified on every tap, before the permission check and whatever its
          // outcome.
          actionListener.onPdfDownload(pdfs.get(position).getUrl(), pdfs.get(position).getTitle() + ".pdf");
          if (android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {

            // True when the user has denied the permission before without choosing not to be asked
            // again, so a rationale dialog is shown first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

              // Show a rationale dialog before requesting the permission.

              new MaterialDialog.Builder(context).title("Permission")
                  .content("Please grant permission to save files to your device")
                  .positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                  // The context is the activity passed to the constructor, so the cast holds; the
                  // result reaches that activity's onRequestPermissionsResult with request code
                  // 111.
                  ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                }
              }).negativeText(R.string.cancel)
                  .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                      dialog.dismiss();
                    }
                  }).show();

            } else {

              // Only the permission is requested on this tap; the file is downloaded in this
              // method only when the permission is already granted.
              ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            }
          } else {
            Log.d(logTag, "download: Permission already granted");
            // The file name is the entry title plus ".pdf", for example "June Issue" becomes "June
            // Issue.pdf".
            Uri downloadUri = Uri.parse(pdfs.get(position).getUrl());
            AppHelper.downloadFile(context, downloadUri, pdfs.get(position).getTitle() + ".pdf");
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      return pdfs.size();
    }

    /**
     * Looks up the four row views once per holder so binding does not repeat findViewById.
     */
    class PdfViewHolder extends RecyclerView.ViewHolder {

      private CardView cardView;
      private TextView titleView;
      private TextView descriptionView;
      private TextView downloadView;

      public PdfViewHolder(View view) {
        super(view);
        cardView = (CardView) view.findViewById(R.id.cvPdfView);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        descriptionView = (TextView) view.findViewById(R.id.tvDescription);
        downloadView = (TextView) view.findViewById(R.id.tvDownload);
      }
    }
  }

  /**
   * Host activities implement this to be told the URL and target file name of each requested
   * download.
   */
  protected interface OnPdfActionListener{

    void onPdfDownload(String url, String title);

  }
}
