/*
 * Shows one dictionary word parsed from the JSON in the starting intent's "wordStr" extra, filling
 * each layout row and hiding rows whose data is missing or blank. For the US pronunciation (type
 * 1) and the UK one (type 2), it starts an Mp3DownloaderTask that saves the audio into the app's
 * files directory. When the file exists, onPostExecute makes the matching button clickable, and a
 * click plays the file through one shared MediaPlayer. onDestroy cancels pending downloads,
 * releases the player and deletes both audio files, so the files last only as long as this screen.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilerex.chinadaily.util.FileUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CibaActivity extends Activity {
	private Activity mActivity;

	private TitlebarUtil mTitlebar;

	private CibaWord mWord;

	/**
	 * Set while the US download is pending. onPostExecute clears it once the file exists, and
	 * onDestroy cancels it if it is still set.
	 */
	private Mp3DownloaderTask usTask = null;

	private Mp3DownloaderTask ukTask = null;

	/**
	 * Created lazily by playPronounce on first play, shared by both buttons and released in
	 * onDestroy.
	 */
	private MediaPlayer mMediaPlayer = null;

	private TextView name;
	private TextView pronounceUS;
	private TextView pronounceUK;
	private Button pronounceUSBtn;
	private Button pronounceUKBtn;
	private TextView definitions;
	private TextView plural;
	private TextView pastsense;
	private TextView pastparticiple;
	private TextView presentparticiple;
	private TextView thirdperson;
	private TextView confused;
	private ImageButton cizuBtn;
	private TextView cizu;
	private ImageButton xiyuBtn;
	private TextView xiyu;

	/**
	 * Maps the pronunciation type to a file name relative to getFilesDir(): 1 gives the US name, 2
	 * the UK name, and any other value gives null. The downloader, both click handlers and
	 * onDestroy all build paths from it, so the names stay in step.
	 */
	private String getPronounceFilePath(int type) {
		String local = null;
		switch (type) {
		case 1:
			local = "pronounceUS.mp3";
			break;
		case 2:
			local = "pronounceUK.mp3";
			break;
		}

		return local;
	}

	/**
	 * Downloads one pronunciation mp3, chosen by the single Integer argument, into the app's
	 * private files and reports the file name back on the UI thread.
	 */
	public class Mp3DownloaderTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Kept from doInBackground because onPostExecute receives only the path and still needs to
		 * know which button to enable.
		 */
		private int pronounceType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String local = null, mp3url = null;
			HttpURLConnection con = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				pronounceType = params[0];
				local = getPronounceFilePath(pronounceType);
				// The URL comes from the shared mWord. A type other than 1 or 2 leaves both values
				// null, and the task returns null.
				switch (pronounceType) {
				case 1:
					mp3url = mWord.pronunciationUS;
					break;
				case 2:
					mp3url = mWord.pronunciationUK;
					break;
				}
				if (local != null && mp3url != null) {
					URL url = new URL(mp3url);
					con = (HttpURLConnection) url
							.openConnection();
					con.setDoInput(true);
					con.connect();
					InputStream is = con.getInputStream();
					con.getContentLength();
					int len, nowSize = 0;
					byte[] buffer = new byte[1024];
					// The whole response is buffered in memory before anything is written, so a
					// failed read writes no file.
					while ((len = is.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
						bos.flush();
						nowSize += len;
					}
					is.close();
					// 写入文件
					byte[] mp3Bytes = bos.toByteArray();
					// openFileOutput writes into getFilesDir(), the same directory that
					// onPostExecute and the click handlers prepend to the name.
					FileOutputStream outfile = mActivity.openFileOutput(local,
							Context.MODE_WORLD_READABLE);
					try {
						outfile.write(mp3Bytes);
					} finally {
						outfile.close();
					}
				} else {
					local = null;
				}
			} catch (Exception e) {
				Log.e("Mp3DownloaderTask", "======download mp3 file error: "
						+ e.toString());
			} finally {
				if (con != null)
					con.disconnect();
			}
			return local;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String path) {
			if (path != null) {
				// The existence check is what confirms success, because doInBackground can return
				// a name after a failure. On failure the button stays unclickable and the task
				// field stays set.
				if (FileUtil
						.checkLocalFileExist(getFilesDir() + "/"
								+ path)) {
					if (pronounceType == 1) {
						pronounceUSBtn.setClickable(true);
						usTask = null;
					} else {
						pronounceUKBtn.setClickable(true);
						ukTask = null;
					}
				}
			}
			super.onPostExecute(path);
		}

	}

	/**
	 * Plays the file at path only if it exists; otherwise it does nothing.
	 */
	private void playPronounce(String path) {
		if (FileUtil.checkLocalFileExist(path)) {
			if (mMediaPlayer == null)
				mMediaPlayer = new MediaPlayer();

			try {
				// reset returns a reused player to idle so a new data source can be set. prepare
				// is the blocking form, so this waits until the file is ready.
				mMediaPlayer.reset();
				mMediaPlayer.setVolume(0.5f, 0.5f);
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepare();
				mMediaPlayer.start();

				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
							}
						});
			} catch (IOException ex) {
				Log.e("playPronounce", "======play mp3 file error: "
						+ ex.toString());
			}
		}
	}

	/**
	 * Must run after setContentView. The cizu and xiyu buttons are looked up later, in setupViews,
	 * and only when their panels have content.
	 */
	private void initViews() {
		name = (TextView) findViewById(R.id.text_name);
		pronounceUS = (TextView) findViewById(R.id.text_pronounce_us);
		pronounceUK = (TextView) findViewById(R.id.text_pronounce_uk);
		pronounceUSBtn = (Button) findViewById(R.id.btn_pronounce_us);
		pronounceUKBtn = (Button) findViewById(R.id.btn_pronounce_uk);
		definitions = (TextView) findViewById(R.id.text_definition);
		plural = (TextView) findViewById(R.id.text_plural);
		pastsense = (TextView) findViewById(R.id.text_pasttense);
		pastparticiple = (TextView) findViewById(R.id.text_pastparticiple);
		presentparticiple = (TextView) findViewById(R.id.text_presentparticiple);
		thirdperson = (TextView) findViewById(R.id.text_thirdpersonsingular);
		confused = (TextView) findViewById(R.id.text_confused);
		cizu = (TextView) findViewById(R.id.text_cizu);
		xiyu = (TextView) findViewById(R.id.text_xiyu);
	}

	/**
	 * A null phonetic symbol hides the whole pronunciation row. A symbol with a blank audio URL
	 * keeps the symbol text but hides the play button. Each word-form row is shown only when its
	 * text is non-blank after trimming.
	 */
	private void setupViews() {
		name.setText(mWord.name);
		if (mWord.phoneticSymbolUS != null) {
			pronounceUS.setText("美: [" + mWord.phoneticSymbolUS + "]  ");
			if (mWord.pronunciationUS != null
					&& !"".equals(mWord.pronunciationUS.trim())) {
				// Each pronunciation gets its own task instance, since an AsyncTask can execute
				// only once.
				usTask = new Mp3DownloaderTask();
				usTask.execute(1);
				pronounceUSBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playPronounce(getFilesDir() + "/"
								+ getPronounceFilePath(1));
					}
				});
				// The button stays unclickable until the download finishes and onPostExecute
				// enables it. After setOnClickListener, which makes a view clickable.
				pronounceUSBtn.setClickable(false);
			} else {
				pronounceUSBtn.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.view_pronounce_us).setVisibility(View.GONE);
		}
		if (mWord.phoneticSymbolUK != null) {
			pronounceUK.setText("英: [" + mWord.phoneticSymbolUK + "]  ");
			if (mWord.pronunciationUK != null
					&& !"".equals(mWord.pronunciationUK.trim())) {
				ukTask = new Mp3DownloaderTask();
				ukTask.execute(2);
				pronounceUKBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playPronounce(getFilesDir() + "/"
								+ getPronounceFilePath(2));
					}
				});
				pronounceUKBtn.setClickable(false);
			} else {
				pronounceUKBtn.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.view_pronounce_uk).setVisibility(View.GONE);
		}
		definitions.setText(mWord.definitions);
		if (mWord.plural != null && !"".equals(mWord.plural.trim())) { // 复数
			plural.setText(mWord.plural);
		} else {
			findViewById(R.id.view_plural).setVisibility(View.GONE);
		}
		if (mWord.pastTense != null && !"".equals(mWord.pastTense.trim())) { // ＝过去式
			pastsense.setText(mWord.pastTense);
		} else {
			findViewById(R.id.view_pasttense).setVisibility(View.GONE);
		}
		if (mWord.pastParticiple != null
				&& !"".equals(mWord.pastParticiple.trim())) { // ＝过去分词
			pastparticiple.setText(mWord.pastParticiple);
		} else {
			findViewById(R.id.view_pastparticiple).setVisibility(View.GONE);
		}
		if (mWord.presentParticiple != null
				&& !"".equals(mWord.presentParticiple.trim())) { // ＝现在分词
			presentparticiple.setText(mWord.presentParticiple);
		} else {
			findViewById(R.id.view_presentparticiple).setVisibility(View.GONE);
		}
		if (mWord.thirdPersonSingular != null
				&& !"".equals(mWord.thirdPersonSingular.trim())) { // ＝第三人称单数
			thirdperson.setText(mWord.thirdPersonSingular);
		} else {
			findViewById(R.id.view_thirdpersonsingular).setVisibility(View.GONE);
		}
		if (mWord.confused != null && !"".equals(mWord.confused.trim())) { // ＝易错
			confused.setText(mWord.confused);
		} else {
			findViewById(R.id.view_confused).setVisibility(View.GONE);
		}
		// getCizuString returns an empty string rather than null when there are no phrases, so the
		// trim check alone decides whether the panel is shown.
		String cizuStr = mWord.getCizuString();
		if (cizuStr != null && !"".equals(cizuStr.trim())) {
			cizu.setText(cizuStr);
			cizuBtn = (ImageButton) findViewById(R.id.btn_cizu);
			cizuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click flips the panel between GONE and VISIBLE and swaps the arrow
					// image to match; the xiyu panel below works the same way.
					if (cizu.getVisibility() == View.GONE) {
						cizu.setVisibility(View.VISIBLE);
						cizuBtn.setImageResource(R.drawable.ciba_detail_arrow);
					} else {
						cizu.setVisibility(View.GONE);
						cizuBtn.setImageResource(R.drawable.ciba_detail_arrowup);
					}
				}
			});
		} else {
			findViewById(R.id.view_cizu).setVisibility(View.GONE);
		}
		String xiyuStr = mWord.getXiyuString();
		if (xiyuStr != null && !"".equals(xiyuStr.trim())) { // 熟词僻意
			xiyu.setText(xiyuStr);
			xiyuBtn = (ImageButton) findViewById(R.id.btn_xiyu);
			xiyuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (xiyu.getVisibility() == View.GONE) {
						xiyu.setVisibility(View.VISIBLE);
						xiyuBtn.setImageResource(R.drawable.ciba_detail_arrow);
					} else {
						xiyu.setVisibility(View.GONE);
						xiyuBtn.setImageResource(R.drawable.ciba_detail_arrowup);
					}
				}
			});
		} else {
			findViewById(R.id.view_xiyu).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		// The extra must hold JSON containing a word_result object, because mWord is used below
		// without a null check.
		String wordStr = getIntent().getExtras().getString("wordStr");
		mWord = CibaWord.getWordFromJson(wordStr);
		// The custom title feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.content_word);

		mTitlebar = new TitlebarUtil(mActivity, 1, mWord.name, null);

		initViews();
		setupViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent gets one pause call here and one resume call in onResume for each visible
		// period of the screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending downloads are cancelled with interruption before the audio files are deleted
		// below.
		if (usTask != null) {
			usTask.cancel(true);
		}
		if (ukTask != null) {
			ukTask.cancel(true);
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		// Both file names are deleted whether or not they were downloaded.
		FileUtil.deleteFile(getFilesDir() + "/"
				+ getPronounceFilePath(1));
		FileUtil.deleteFile(getFilesDir() + "/"
				+ getPronounceFilePath(2));
	}
}
