package jp.pelvinor.ssn.kama.ja.graphics;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;

import jp.pelvinor.ssn.kama.page.KMApplication;
import jp.pelvinor.ssn.kama.ja.util.ResourceLoader;

/**
 * Reads a bitmap on an AsyncTask worker thread and hands it to the GL thread for texture upload.
 * Result codes: 0 upload queued, 1 renderer not ready, -1 no renderer, -2 bitmap could not be
 * read.
 */
public class BitmapLoadTask extends AsyncTask<String, Integer, Integer> {
    private KMApplication app;
    GLSurfaceView view;
    SceneRenderer cache;
    String path;
    int textureId;
    int result;
    Bitmap bitmap;
    private int flags;

    /**
     * コンストラクタ
     *
     * @param app
     * @param view
     * @param cache
     */
    public BitmapLoadTask(KMApplication app, GLSurfaceView view,
            SceneRenderer cache) {
        this.app = app;
        this.view = view;
        this.cache = cache;
    }

    /**
     * ビットマップを読み込む
     *
     * @param params
     * @return Integer
     */
    protected Integer loadBitmap(String... params) {
        // パラメータを取り出す
        textureId = Integer.parseInt(params[0]);
        // params must be texture id, path and flags, in that order, with both numbers as decimal
        // text. load() builds them this way. A non-numeric value throws NumberFormatException.
        path = params[1];
        flags = Integer.parseInt(params[2]);

        Integer ret;
        if (cache == null) {
            // レンダラーキャッシュを取れなかった場合
            ret = -1;

        } else {
            // テクスチャ名を登録
            // The name is recorded before the readiness check, so it is kept even when loading is
            // postponed with result 1.
            cache.setTextureName(textureId, path);

            if (!cache.isReady()) {
                // レンダラーが準備できていないなら中断
                ret = 1;

            } else {
                // 画像を読み込む
                Bitmap bitmap = ResourceLoader.loadBitmap(app, path);
                if (bitmap == null) {
                    // 画像読み込み失敗
                    ret = -2;
                } else {
                    // コンポーネント変数のbitmapに読み込んだ画像を格納
                    this.bitmap = bitmap;
                    // GLスレッドでテクスチャを登録
                    view.queueEvent(new TextureUploadTask(this));
                    // 成功
                    ret = 0;
                }
            }
        }

        return ret;
    }

    /**
     * ローディング
     *
     * @param textureId
     * @param path
     * @param flags
     */
    public void load(int textureId, String path, int flags) {
        // An AsyncTask instance can be executed only once, so each load needs a new
        // BitmapLoadTask.
        execute(new String[] { String.valueOf(textureId), path, String.valueOf(flags) });
    }

    /**
     * 結果を返す
     *
     * @param result
     */
    protected void finishLoad(Integer result) {
        super.onPostExecute(result);
    }

    /**
     * 進捗を通知する
     *
     * @param values
     */
    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    /*
     * Loads bitmap resource in the background thread.
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(String... params) {
        return loadBitmap(params);
    }

    /*
     * Releases the loaded bitmap and the held references.
     *
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        // Recycles a bitmap the upload has not consumed yet and drops the references so the view
        // and renderer can be collected.
        if (bitmap != null)
            bitmap.recycle();
        bitmap = null;
        view = null;
        cache = null;
        app = null;
    }

    /*
     * Passes the result on after the bitmap load.
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer result) {
        finishLoad(result);
    }

    /*
     * Just calls super class.
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /*
     * Just calls super class.
     *
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

}
