/*
 * Runs on the GL thread, queued by BitmapLoadTask, to turn the owner's loaded bitmap into a
 * texture and store the outcome in the owner's result.
 */
package jp.pelvinor.ssn.kama.ja.graphics;

import android.graphics.Bitmap;

/**
 * 読み込んだビットマップをテクスチャとして登録する処理
 */
class TextureUploadTask implements Runnable {
    /**
     * 読み込みタスク
     */
    final BitmapLoadTask owner;

    TextureUploadTask(BitmapLoadTask bitmaploadtask) {
        owner = bitmaploadtask;
    }

    /**
     * Runnableインターフェイス実装メソッド. GLスレッドでビットマップをテクスチャとして登録する。
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        Bitmap bitmap = owner.bitmap;
        // Returns with nothing done when onCancelled() has already cleared the owner's bitmap or
        // cache.
        if (bitmap == null) {
            return;
        }
        if (owner.cache == null) {
            return;
        }
        owner.cache.setTextureName(owner.textureId, owner.path);
        owner.result = owner.cache.loadTexture(owner.textureId, bitmap);
        bitmap.recycle();
        owner.bitmap = null;
        owner.view = null;
        owner.cache = null;
    }
}
