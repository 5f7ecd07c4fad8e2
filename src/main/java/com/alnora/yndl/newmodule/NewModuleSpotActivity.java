package com.alnora.yndl.newmodule;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.tts.AudioPlayBase;
import com.alnora.yndl.tts.AudioPlayUtil;
import com.alnora.yndl.tts.AudioProcessInfo;
import com.alnora.yndl.tts.DownloadAsyncTask;

import java.io.File;
import java.util.List;

/**
 * 景点详情：名称、图片、介绍和播放按钮。
 * 参数 objects（景点列表：ComplexObject、CityOrCountryVoiceJSONObject、DownloadDataPackageObject 或 ITourData）和 position。
 * 播放经过 AudioPlayUtil 的试用检查。
 */
public class NewModuleSpotActivity extends BaseAppCompatActivity {

    private static final String TAG = "NewModuleSpotActivity";

    private ITourData tourData;
    private ComplexObject complexObject;
    private Button btn_play;
    private boolean bPlayStarted = false;

    // 播放结束时按钮恢复为“播放”
    private final AudioPlayBase.NewTtsStateChangedListener playListener = new AudioPlayBase.NewTtsStateChangedListener() {
        @Override
        public void onSpeakStart(int startType) {
        }

        @Override
        public void onSpeakPause() {
        }

        @Override
        public void onSpeakStop() {
            btn_play.post(new Runnable() {
                @Override
                public void run() {
                    bPlayStarted = false;
                    btn_play.setText(R.string.newmodule_spot_play);
                }
            });
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(AudioProcessInfo info) {
        }

        @Override
        public void onSpeakError() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_module_spot);

        Object object = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int position = bundle.getInt("position", 0);
            List<?> objects = (List<?>) bundle.getSerializable("objects");
            if (objects != null && position >= 0 && position < objects.size()) {
                object = objects.get(position);
            }
        }

        String name = "";
        String desc = "";
        String thumb_md5 = null;
        if (object instanceof ComplexObject) {
            complexObject = (ComplexObject) object;
            name = complexObject.title;
            desc = complexObject.detail;
            thumb_md5 = complexObject.thumb;
        } else {
            if (object instanceof CityOrCountryVoiceJSONObject) {
                CityOrCountryVoiceJSONObject voiceObject = (CityOrCountryVoiceJSONObject) object;
                name = voiceObject.name;
                thumb_md5 = voiceObject.thumb_md5;
                tourData = TourDataTool.getCompleteTourDataForId(voiceObject.complex_id, voiceObject.object_type_id);
            } else if (object instanceof DownloadDataPackageObject) {
                DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                name = downloadDataPackageObject.name;
                thumb_md5 = downloadDataPackageObject.thumb_file_md5;
                tourData = TourDataTool.getCompleteTourDataForId(downloadDataPackageObject.id, downloadDataPackageObject.type);
            } else if (object instanceof ITourData) {
                tourData = (ITourData) object;
            }
            if (tourData != null) {
                name = tourData.getTourName();
                desc = tourData.getDesc();
                thumb_md5 = tourData.getThumbName();
            }
        }
        MyApp.saveLog("onCreate name=" + name + " tourData=" + tourData + " complexObject=" + complexObject, TAG + ".log");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(name);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_spot_name)).setText(name);
        ((TextView) findViewById(R.id.tv_spot_desc)).setText(desc == null ? "" : desc);

        final ImageView imageView = (ImageView) findViewById(R.id.iv_spot_image);
        if (thumb_md5 != null && thumb_md5.length() == 32) {
            imageView.setTag(thumb_md5);
            MyApp.getInstance().loadMidImageUnlimted(thumb_md5, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object tag, ImageView img, boolean isGif) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bmp);
                        }
                    });
                }

                @Override
                public void onFailed() {
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }

        btn_play = (Button) findViewById(R.id.btn_spot_play);
        boolean canPlay = tourData != null || (complexObject != null && complexObject.media_type_id == 3);
        btn_play.setVisibility(canPlay ? View.VISIBLE : View.GONE);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bPlayStarted && MyApp.isNowMediaPlaying()) {
                    MyApp.StopAllMediaPlay(TAG);
                    bPlayStarted = false;
                    btn_play.setText(R.string.newmodule_spot_play);
                } else {
                    MyApp.StopAllMediaPlay(TAG);
                    play();
                }
            }
        });
        MyApp.getInstance().getTtsService().addListener(playListener);
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().getTtsService().removeListener(playListener);
        super.onDestroy();
    }

    private void play() {
        if (tourData != null) {
            int iReturn = AudioPlayUtil.audioPassChecked_with_tts(this, tourData, 0, 0);
            Log.e(TAG, "audioPassChecked_with_tts iReturn=" + iReturn);
            if (iReturn == 0) {
                bPlayStarted = true;
                btn_play.setText(R.string.newmodule_spot_stop);
            }
        } else if (complexObject != null) {
            String path = complexObject.getComplexAudioPath();
            if (new File(path).exists()) {
                playFile(path);
                return;
            }
            if (MyApp.checkNetworkStatus() == 0) {
                Toast.makeText(this, getString(R.string.newmodule_spot_no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(complexObject.getComplexAudioUrl(), path, null, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    if (isFinishing()) {
                        return;
                    }
                    if (ioStatusObject.getStatus() == IOStatusObject.STATUS_OK) {
                        playFile(ioStatusObject.savePath);
                    } else {
                        Toast.makeText(NewModuleSpotActivity.this, getString(R.string.newmodule_spot_audio_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            downloadAsyncTask.execute();
        }
    }

    private void playFile(String path) {
        int iReturn = AudioPlayUtil.audioPassChecked_without_tts(this, path);
        Log.e(TAG, "audioPassChecked_without_tts iReturn=" + iReturn);
        if (iReturn == 0) {
            bPlayStarted = true;
            btn_play.setText(R.string.newmodule_spot_stop);
        }
    }
}
