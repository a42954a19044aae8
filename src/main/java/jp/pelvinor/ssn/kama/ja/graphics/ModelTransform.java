package jp.pelvinor.ssn.kama.ja.graphics;

import android.opengl.Matrix;

/**
 * Per-slot drawing state. Every vector is a 4-element array in x, y, z, w (or r, g, b, a) order.
 * rotationMatrix and matrix are 4x4 matrices in the 16-element layout that android.opengl.Matrix
 * works on.
 */
public class ModelTransform {
    /**
     * スロット番号
     */
    public int slot;
    /**
     * 画像のX,Y,Z,W。平行移動量。
     */
    public float[] offset;
    /**
     * 画像の色。R、G、B、A
     */
    public float[] color;
    /**
     * 画像の回転ベクトル
     */
    public float[] rotation;
    /**
     * 画像の回転行列
     */
    public float[] rotationMatrix;
    /**
     * 画像の拡大・縮小率
     */
    public float[] scale;
    /**
     * 画像のピボット
     */
    public float[] pivot;
    /**
     * 画像の原点
     */
    public float[] origin;
    /**
     * 画像の変換行列
     */
    public float[] matrix;
    /**
     * 画像の明るさ
     */
    public float brightness;
    /**
     * 画像の上下補正率
     */
    public float heightScale;
    /**
     * 画像のフレーム
     */
    public int frame;
    /**
     * 画像のレイヤー
     */
    public int layer;
    /**
     * 画像の透明度
     */
    public float alpha;
    /**
     * 画像の奥行き。
     */
    public float depth;
    /**
     * 画像の表示・非表示。
     */
    public boolean visible;

    /**
     * コンストラクタ
     *
     * @param slot
     */
    public ModelTransform(int slot) {
        // The arrays are allocated only here. Everything afterwards writes into them in place, so
        // a caller holding one of these array references keeps seeing the current values.
        this.slot = slot;
        offset = new float[4];
        color = new float[4];
        rotation = new float[4];
        rotationMatrix = new float[16];
        scale = new float[4];
        pivot = new float[4];
        origin = new float[4];
        matrix = new float[16];
        // reset() must come after the allocations because it writes through the arrays and would
        // fail on null fields.
        reset();
    }

    /**
     * フィールドの初期化
     */
    public void reset() {
        // Restores the defaults without reallocating. The w component is set to 1 in every vector.
        setOffset(0, 0, 0, 1);
        setColor(0, 0, 0, 1);
        setRotation(1, 1, 1, 1);
        // Both matrices become identity, so a transform that is never rebuilt changes nothing when
        // multiplied in.
        Matrix.setIdentityM(rotationMatrix, 0);
        setScale(0, 0, 0, 1);
        setPivot(0, 0, 0, 1);
        setOrigin(1, 1, 1, 1);
        Matrix.setIdentityM(matrix, 0);
        brightness = 1;
        heightScale = 1;
        frame = 0;
        layer = 0;
        // alpha is kept apart from color[3]. After reset alpha is 0 while color[3] is 1, and
        // nothing here keeps the two in step.
        alpha = 0;
        depth = 0;
        // A reset transform is visible even though its alpha is 0.
        visible = true;
    }

    /**
     * Offset Xを設定
     *
     * @param x
     */
    public void setOffsetX(float x) {
        // Only x, y and z have single-component setters and getters. w is reachable only through
        // setOffset or setOffsetComponent(3, ...).
        offset[0] = x;
    }

    /**
     * Offsetを設定
     *
     * @param x
     * @param y
     * @param z
     * @param w
     */
    public void setOffset(float x, float y, float z, float w) {
        setOffsetComponent(0, x);
        setOffsetComponent(1, y);
        setOffsetComponent(2, z);
        setOffsetComponent(3, w);
    }

    /**
     * フレームを設定
     *
     * @param frame
     */
    public void setFrame(int frame) {
        this.frame = frame;
    }

    /**
     * Offsetを設定
     *
     * @param index
     * @param offset
     */
    public void setOffsetComponent(int index, float offset) {
        // index must be 0 to 3, or ArrayIndexOutOfBoundsException is thrown. The same rule holds
        // for the color, rotation, scale, pivot and origin component setters.
        this.offset[index] = offset;
    }

    /**
     * offset x を返す
     *
     * @return float
     */
    public float getOffsetX() {
        return offset[0];
    }

    /**
     * Offset Yを設定
     *
     * @param y
     */
    public void setOffsetY(float y) {
        offset[1] = y;
    }

    /**
     * Colorを設定
     *
     * @param r
     * @param g
     * @param b
     * @param a
     */
    public void setColor(float r, float g, float b, float a) {
        setColorComponent(0, r);
        setColorComponent(1, g);
        setColorComponent(2, b);
        setColorComponent(3, a);
    }

    /**
     * レイヤーを設定
     *
     * @param layer
     */
    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * ColorComponentを設定
     *
     * @param index
     * @param color
     */
    public void setColorComponent(int index, float color) {
        this.color[index] = color;
    }

    /**
     * offset yを返す
     *
     * @return float
     */
    public float getOffsetY() {
        return offset[1];
    }

    /**
     * OffsetZを設定
     *
     * @param z
     */
    public void setOffsetZ(float z) {
        offset[2] = z;
    }

    /**
     * Rotationを設定
     *
     * @param x
     * @param y
     * @param z
     * @param w
     */
    public void setRotation(float x, float y, float z, float w) {
        setRotationComponent(0, x);
        setRotationComponent(1, y);
        setRotationComponent(2, z);
        setRotationComponent(3, w);
    }

    /**
     * RotationComponentを設定
     *
     * @param index
     * @param rotation
     */
    public void setRotationComponent(int index, float rotation) {
        this.rotation[index] = rotation;
    }

    /**
     * offset z を返す
     *
     * @return float
     */
    public float getOffsetZ() {
        return offset[2];
    }

    /**
     * Rotation X を設定
     *
     * @param x
     */
    public void setRotationX(float x) {
        // rotation holds four plain values. rotationMatrix is not recomputed when they change.
        rotation[0] = x;
    }

    /**
     * Scaleを設定
     *
     * @param x
     * @param y
     * @param z
     * @param w
     */
    public void setScale(float x, float y, float z, float w) {
        setScaleComponent(0, x);
        setScaleComponent(1, y);
        setScaleComponent(2, z);
        setScaleComponent(3, w);
    }

    /**
     * Scale Componentを設定
     *
     * @param index
     * @param scale
     */
    public void setScaleComponent(int index, float scale) {
        this.scale[index] = scale;
    }

    /**
     * rotation x を返す
     *
     * @return float
     */
    public float getRotationX() {
        return rotation[0];
    }

    /**
     * Rotation Yを設定
     *
     * @param y
     */
    public void setRotationY(float y) {
        rotation[1] = y;
    }

    /**
     * Pivotを設定
     *
     * @param x
     * @param y
     * @param z
     * @param w
     */
    public void setPivot(float x, float y, float z, float w) {
        setPivotComponent(0, x);
        setPivotComponent(1, y);
        setPivotComponent(2, z);
        setPivotComponent(3, w);
    }

    /**
     * Pivot Componentを設定
     *
     * @param index
     * @param pivot
     */
    public void setPivotComponent(int index, float pivot) {
        this.pivot[index] = pivot;
    }

    /**
     * rot y を返す
     *
     * @return float
     */
    public float getRotationY() {
        return rotation[1];
    }

    /**
     * Scale Xを設定
     *
     * @param x
     */
    public void setScaleX(float x) {
        // Changing scale leaves matrix untouched; here matrix is written only by reset.
        scale[0] = x;
    }

    /**
     * Originを設定
     *
     * @param x
     * @param y
     * @param z
     * @param w
     */
    public void setOrigin(float x, float y, float z, float w) {
        setOriginComponent(0, x);
        setOriginComponent(1, y);
        setOriginComponent(2, z);
        setOriginComponent(3, w);
    }

    /**
     * Origin Componentを設定
     *
     * @param index
     * @param origin
     */
    public void setOriginComponent(int index, float origin) {
        this.origin[index] = origin;
    }

    /**
     * rot z を返す
     *
     * @return float
     */
    public float getRotationZ() {
        return rotation[2];
    }

    /**
     * Scale Yを設定
     *
     * @param y
     */
    public void setScaleY(float y) {
        scale[1] = y;
    }

    /**
     * scale x を返す
     *
     * @return float
     */
    public float getScaleX() {
        return scale[0];
    }

    /**
     * Origin Xを設定
     *
     * @param x
     */
    public void setOriginX(float x) {
        origin[0] = x;
    }

    /**
     * scale y を返す
     *
     * @return float
     */
    public float getScaleY() {
        return scale[1];
    }

    /**
     * Origin Yを設定
     *
     * @param y
     */
    public void setOriginY(float y) {
        origin[1] = y;
    }

    /**
     * origin x を返す
     *
     * @return float
     */
    public float getOriginX() {
        return origin[0];
    }

    /**
     * Brightnessを設定
     *
     * @param brightness
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    /**
     * origin y を返す
     *
     * @return float
     */
    public float getOriginY() {
        return origin[1];
    }

    /**
     * height scale を設定
     *
     * @param heightScale
     */
    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    /**
     * brightness を返す
     *
     * @return float
     */
    public float getBrightness() {
        return brightness;
    }

    /**
     * depth を設定
     *
     * @param depth
     */
    public void setDepth(float depth) {
        this.depth = depth;
    }

    /**
     * height scale を返す
     *
     * @return float
     */
    public float getHeightScale() {
        return heightScale;
    }

    /**
     * alpha を設定
     *
     * @param alpha
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * alpha を返す
     *
     * @return float
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * frame を返す
     *
     * @return int
     */
    public int getFrame() {
        return frame;
    }

    /**
     * layer を返す
     *
     * @return int
     */
    public int getLayer() {
        return layer;
    }

    /**
     * @return the slot
     */
    public int getSlot() {
        return slot;
    }

}
