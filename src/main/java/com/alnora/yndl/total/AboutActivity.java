/*
 * Shows an about screen as a three-row list (about, current version, disclaimer) and checks for a
 * newer release in the background. onCreate sets up the toolbar, reads the installed versionName,
 * attaches the adapter and then starts the manifest download. The download callback stores the
 * JSON, and readJSON compares versions. When the manifest is newer, readJSON sets haveNewVersion,
 * refreshes row 1 and builds the update dialog. The adapter reads haveNewVersion and
 * nowVersionString when binding rows. Tapping the version row opens alertDialog only while
 * haveNewVersion is true. Ten taps on the toolbar toggle a debug flag and show configuration
 * strings in a dialog.
 */
package com.alnora.yndl.total;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.floatwindow.FenceTool;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.total.network.DownUpdateManifestAsyncTask;
import com.alnora.yndl.total.util.WebViewActivity;
import com.alnora.yndl.total.widget.DialogPlusUtil;
import com.ta.utdid2.android.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends MyActivity
{

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AboutAdapter adapter;
    /**
     * Both are filled in onCreate. If the package lookup fails, nowVersionString stays null, and
     * String.format then renders the version row as "...:null".
     */
    private String packageName, nowVersionString;
    /**
     * Built only in readJSON's newer-version branch, the same branch that sets haveNewVersion, so
     * the row click never shows it while it is still null.
     */
    private AlertDialog alertDialog;
    private boolean haveNewVersion;
    private static final String updateText = "UPDATE_TEXT";
    /**
     * Last manifest delivered by DownUpdateManifestAsyncTask; readJSON does nothing while it is
     * null.
     */
    JSONObject versionObject;
    /**
     * Counts toolbar taps toward the hidden debug toggle and is reset after each toggle.
     */
    int clickNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(String.format("%s%s", getString(R.string.about), getString(R.string.app_name)));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        // Hidden debug switch: each tap on the toolbar body increments clickNum.
        toolbar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clickNum++;
                // Taps 1 to 9 only count. On tap 10, clickNum becomes 10, passes the check and is
                // reset to 0, so the next toggle again needs ten taps.
                if (clickNum > 9)
                {
                    clickNum = 0;
                    // Reads the flag before inverting it, so the message below reports the new
                    // value as !isDebug.
                    boolean isDebug = DefinitionAdv.getDebugStatus();
                    DefinitionAdv.setDebugStatus(!isDebug);

                    String umengstorename = getResources().getString(
                            R.string.umengstorename);
                    String trialmode = getResources().getString(
                            R.string.trialmode);
                    String feifeiid = getResources().getString(
                            R.string.feifeiid);
                    String skey = getResources().getString(R.string.smskey);
                    String skey_secret = getResources().getString(
                            R.string.smskey_secret);
                    String umstoreinfo = getResources().getString(
                            R.string.umengstorename);
                    String pgroup = getResources().getString(
                            R.string.productgroup);
                    String urlbase = NetWorkTools.getBaseUrl();
                    String googlekey = getResources().getString(R.string.googlekey);
                    String anpingkey = getResources().getString(R.string.anpingkey);
                    String maxaudioplay = getResources().getString(
                            R.string.maxaudioplay);
                    String speaker = getResources().getString(R.string.speaker);
                    String appseq = getResources().getString(
                            R.string.appseq);
                    // Maps mode 1 to BEACONGPSMIX, 0 to BEACONONLY and 2 to GPSONLY; any other
                    // value leaves the label empty.
                    int GuideMode = FenceTool.getGuiderMode();
                    String GuideModeStr = "";
                    if (GuideMode == 1)
                    {
                        GuideModeStr = "BEACONGPSMIX";
                    }
                    else
                    {
                        if (GuideMode == 0)
                        {
                            GuideModeStr = "BEACONONLY";
                        }
                        else if (GuideMode == 2)
                        {
                            GuideModeStr = "GPSONLY";
                        }
                    }

                    // One key=value pair per line, separated by CRLF, for the simple dialog below.
                    String msg = "debug=" + !isDebug + "\r\n trialmode="
                            + trialmode + "\r\n feifeiid=" + feifeiid
                            + "\r\n smskey=" + skey + "\r\n smskey_secret="
                            + skey_secret + "\r\n productgroup=" + pgroup
                            + "\r\n urlbase=" + urlbase + "\r\n GuideMode=" + GuideModeStr + "\r\n googlekey=" +
                            googlekey + "\r\n anpingkey=" + anpingkey + "\r\n maxaudioplay=" + maxaudioplay
                            + "\r\n speaker=" + speaker + "\r\n appseq=" + appseq + "\r\n umengstorename=" + umstoreinfo;

                    final String title = "初始化";
                    DialogPlusUtil.createSimpleDialog(AboutActivity.this,
                            title, msg);

                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new AboutAdapter();
        PackageManager manager = getPackageManager();
        try
        {
            packageName = getPackageName();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            nowVersionString = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // On failure, nowVersionString stays null, and readJSON passes that null to compare.
            e.printStackTrace();
        }
        recyclerView.setAdapter(adapter);
        // Runs asynchronously, so the list first shows no update badge until readJSON refreshes
        // row 1.
        downloadUpdateManifest();
    }

    private void gotoDisclaimerActivity()
    {
        MyApp.gotoWebViewActivity(this, getString(R.string.txt_disclaimer), getString(R.string.txt_disclaimer_url));
    }

    /**
     * Fixed three-row list: position 0 is about, 1 is the current version, 2 is the disclaimer.
     * Titles are chosen in onBindViewHolder and actions in the holder's click listener.
     */
    class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.AboutViewHolder>
    {

        @Override
        public void onBindViewHolder(AboutViewHolder holder, int position)
        {
            //0--关于
            //1--检查更新
            //2--免责
            if (position == 0)
            {
                holder.tv_title.setText(holder.tv_title.getContext().getString(R.string.txt_about));
            }
            else if (position == 1)
            {
                holder.tv_title.setText(String.format("%s:%s", holder.tv_title.getContext().getString(R.string.current_version_code), nowVersionString));
            }
            else if (position == 2)
            {
                holder.tv_title.setText(holder.tv_title.getContext().getString(R.string.disclaimer));
            }
            // The badge is shown only on row 1 once a newer version is known. Every other bind
            // sets it to GONE, so a recycled view never keeps a stale VISIBLE badge.
            if (haveNewVersion && position == 1)
            {
                holder.tv_update.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tv_update.setVisibility(View.GONE);
            }
        }

        @Override
        public AboutViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_about, parent, false);
            return new AboutViewHolder(view);
        }

        @Override
        public int getItemCount()
        {
            // Must stay in step with the three positions handled in onBindViewHolder and in the
            // click listener.
            return 3;
        }

        public class AboutViewHolder extends RecyclerView.ViewHolder
        {
            public RelativeLayout rl_main;
            public TextView tv_title, tv_update;

            public AboutViewHolder(View itemView)
            {
                super(itemView);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_update = (TextView) itemView.findViewById(R.id.tv_update);
                // One listener per holder. The row is found at click time through
                // getLayoutPosition, so it stays correct when the holder is rebound to another
                // position.
                rl_main.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The connectivity check runs before any row action, so even the version
                        // row, which needs no network, shows the network toast when offline.
                        if (!NetworkUtils
                                .isConnectInternet(AboutActivity.this))
                        {
                            Toast.makeText(
                                    AboutActivity.this,
                                    AboutActivity.this
                                            .getString(R.string.txt_network_issue),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int position = getLayoutPosition();
                        if (position == 1)
                        {
                            if (haveNewVersion)
                            {
                                alertDialog.show();
                            }
                            else
                            {
                                Toast.makeText(AboutActivity.this, getString(R.string.newest_version), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (position == 0)
                        {
                            // Opens WebViewActivity directly with the about URL passed as the
                            // "url" extra, unlike the disclaimer, which goes through
                            // MyApp.gotoWebViewActivity.
                            Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                            intent.putExtra("url", getResources().getString(R.string.about_us_url));
                            startActivity(intent);
                        }
                        else if (position == 2)
                        {
                            gotoDisclaimerActivity();
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the manifest download for this package. On success the callback stores the result in
     * versionObject and calls readJSON.
     */
    private void downloadUpdateManifest()
    {
        new DownUpdateManifestAsyncTask(packageName, new DownUpdateManifestAsyncTask.OnDownUpdateManifest()
        {
            @Override
            public void onSuccess(JSONObject versionObject)
            {
                AboutActivity.this.versionObject = versionObject;
                readJSON();
            }
        }).execute();
    }


    /**
     * Decides whether an update exists and prepares the update UI. If the manifest is null or
     * lacks a key, nothing changes and haveNewVersion stays false.
     */
    private void readJSON()
    {
        if (versionObject != null)
        {
            try
            {
                // getString throws JSONException when "version" or "updatedesc" is missing. The
                // catch below swallows it before any state changes.
                String version = versionObject.getString("version");
                String updatedesc = versionObject.getString("updatedesc");
                // Restores encoded separators in the description. For example, "Fix A#*#Fix B&1C"
                // becomes "Fix A", a line break, then "Fix B,C".
                updatedesc = updatedesc.replace("#*#", "\r\n");
                updatedesc = updatedesc.replace("&1", ",");
                // A true result from compare is treated as a newer release. The flag is set before
                // notifyItemChanged(1), so the rebind sees it and shows the badge.
                if (DownUpdateManifestAsyncTask.compare(nowVersionString, version))
                {
                    haveNewVersion = true;
                    adapter.notifyItemChanged(1);
                    alertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog).setTitle(getString(R.string.txt_dialog_title)).setMessage(updatedesc)
                            .setPositiveButton(getString(R.string.download_at_moment), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                    startActivity(intent);
                                }
                            }).setNegativeButton(getString(R.string.cancel), null).create();
                }
                else
                {
                    // When compare returns false, the toast appears after every manifest download,
                    // without the user having tapped anything.
                    Toast.makeText(this, getString(R.string.newest_version), Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
    }

}
