/*
 * Shows an author page: a background image from the app's assets, named by the "img" intent extra;
 * an author avatar built by NewImageUtil and cached under the author icon key; and the name,
 * mailbox, URL and description, each read by key from a text asset file. onCreate does all the
 * work. It binds the views and wires the back arrow and the feedback button, then loads the images
 * before the text.
 */
package com.alnora.yndl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.happytour.utils.Configure;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.happytour.utils.feedBackUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.NewImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AuthorInformation extends BaseAppCompatActivity {
	private String TAG = "AuthorInformation";
	ImageView authorhead;
	TextView txt_name, txt_homepage, txt_qq, txt_ausay;
	private Button btn_userfeedback;
	InputStream isAuthorPic = null;
	List<String> all_text = new ArrayList<String>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorinformation);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		all_text.clear();
		authorhead = (ImageView) findViewById(R.id.authorhead);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_homepage = (TextView) findViewById(R.id.txt_homepage);
		txt_qq = (TextView) findViewById(R.id.txt_qq);
		txt_ausay = (TextView) findViewById(R.id.txt_ausay);

		btn_userfeedback = (Button) findViewById(R.id.btn_feedback);
		btn_userfeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedBackUtil.gotoFeedback(AuthorInformation.this);
			}
		});

		RelativeLayout authorbk = (RelativeLayout) findViewById(R.id.authorbk);

		// The extras may be absent, in which case strImg keeps its default and the asset path is
		// still built from it.
		Bundle bundle = getIntent().getExtras();
		String strImg = "";
		if (bundle != null) {
			strImg = bundle.getString("img", "");
		}

		GenUtil.print(TAG, "strImg = " + strImg);
		InputStream authorPic = null;
		// An IOException is only logged and leaves authorPic null; Drawable.createFromStream then
		// yields null, so the layout is shown without that background.
		try {
			authorPic = getAssets().open("mainresourse" + File.separator + strImg);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Drawable draw = Drawable.createFromStream(authorPic, null);
		ImageDownLoader imageDownloader = ImageDownLoader.getInstance();
		authorbk.setBackground(draw); // 设置背景图

		// 设置作者头像
		GenUtil.print(TAG,
				DefinitionAdv.SUMMERPALACE_AUTHOR_PATH
						+ DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
		Bitmap bitmap = NewImageUtil.makeAuthorPic(this);

		// The bitmap is put in ImageDownLoader's memory cache under the icon name before it is
		// shown, so a later lookup by that key through the same loader can reuse it.
		imageDownloader.addBitmapToMemoryCache(
				DefinitionAdv.SUMMERPALACE_AUTHOR_ICO, bitmap);

		authorhead.setImageBitmap(bitmap);

		// The info file's name comes from the authorinfo string resource, so alternative resources
		// can point to different files inside the author folder.
		String text_filepath = DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER
				+ File.separator
				+ AuthorInformation.this.getResources().getString(
						R.string.authorinfo);

		// 获取作者信息
		String aut_name = Configure.getValueFromAsset(AuthorInformation.this,
				text_filepath, "aut_name", "utf-8");
		String aut_url = Configure.getValueFromAsset(AuthorInformation.this,
				text_filepath, "aut_url", "utf-8");
		String aut_context = Configure.getValueFromAsset(
				AuthorInformation.this, text_filepath, "aut_context", "utf-8");
		// Each "#" in the stored value becomes a line break, so "a#b" shows as two lines; the
		// mailbox value below gets the same treatment.
		aut_context = aut_context.replaceAll("#", "\n");
		String aut_mailbox = Configure.getValueFromAsset(
				AuthorInformation.this, text_filepath, "aut_mailbox", "utf-8");
		aut_mailbox = aut_mailbox.replaceAll("#", "\n");

		// 设置作者信息
		txt_name.setText(aut_name);
		txt_qq.setText(aut_mailbox);
		txt_homepage.setText(aut_url);
		txt_ausay.setText(aut_context);
	}
}
