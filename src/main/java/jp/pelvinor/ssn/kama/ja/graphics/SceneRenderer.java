/*
 * Renders up to three textured quads over a cleared background with OpenGL ES 2.0, each sampled
 * together with a shared mask texture in one shader program. The constructor builds the quad
 * geometry and three ModelTransform sprites. onSurfaceCreated compiles the shader pair from
 * assets, looks up every attribute and uniform, generates five texture names, and loads slots 3
 * and 4 (mask and overlay) before slots 0–2. onSurfaceChanged stores the aspect ratio, and
 * onDrawFrame sorts the sprites with AlphaComparator and draws each visible one with its own
 * projection and texture matrices. Slot names set before onSurfaceCreated decide what that method
 * loads; loadTextureAsset can also upload a slot later on the GL thread.
 */
package jp.pelvinor.ssn.kama.ja.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.pelvinor.ssn.kama.page.KMApplication;
import jp.pelvinor.ssn.kama.ja.util.FileUtils;
import jp.pelvinor.ssn.kama.ja.util.ResourceLoader;

/**
 * OpenGLによる背景側のシーンランナー
 */
public class SceneRenderer implements GLSurfaceView.Renderer {

	// アプリ
	private KMApplication app;

	private Context context = null;

	/**
	 * Sent to the alphaMode uniform only once, in onSurfaceCreated; onDrawFrame then sends
	 * per-sprite values to the same uniform.
	 */
	private int alphaMode;
	
	// モデル・ビュー・プロジェクション変換行列
	private float[] mvMatrix;
	
	/**
	 * A 3×3 column-major texture-coordinate matrix, rebuilt for every sprite in onDrawFrame and
	 * sent as texCoordMatrix.
	 */
	private float [] texMatrix;
	
	// テクスチャ
	private int [] textures;
	/**
	 * Asset names for the five texture slots, matched to textures by index; slot 3 is set as the
	 * mask name and slot 4 as the overlay name.
	 */
	private String [] textureNames;
	
	// 頂点座標
	private float[] vertexCoords;
	
	// マスクの明度(フェード)
	private float maskFade;

	// マスクの透過方向
	private int maskReverse;
	
	// マスクのテクスチャ番号
	private int maskIndex;
	
	// 各スプライトのレイヤー
	private ModelTransform [] sprites;



	// フレームカウンタ
	private int frameCount = 0;

	private int reserved = 0;

	private int mode = 0;

	// 描画を行うかどうか
	private boolean visible = true;

	/**
	 * Uniform locations looked up in onSurfaceCreated; a lookup result of -1 makes that method
	 * throw.
	 */
	private int maskFadeLocation;
	private int maskReverseLocation;
	private float brightness;
	private int brightnessLocation;
	// 背景色
	private float [] clearColor = { 0f, 0.0f, 0.0f, 1f };
	// サーフェス初期化済みか
	private boolean ready = false;

	/**
	 * Handles from the GL create calls; a value of 0 means failure, and onSurfaceCreated then
	 * throws.
	 */
	private int vertexShader;
	private int fragmentShader;
	
	private int program;
	private int positionLocation;
	private int texcoordLocation;	
	private int mainTexLocation;
	private int maskTexLocation;
	private int alphaModeLocation;
	private int mvpLocation;
	private int texMatrixLocation;
	
	private FloatBuffer vertexBuffer;

	private FloatBuffer texCoordBuffer;
	
	
	/**
	 * Width over height of the current surface, set in onSurfaceChanged and used as the frustum
	 * aspect ratio.
	 */
	private float aspect;
	private int viewWidth;
	private int viewHeight;
	
	/**
	 * One (u, v) pair per vertex, in the same order as vertexCoords. The top-left vertex therefore
	 * samples (0, 0), which is the first row of an uploaded Bitmap, so the image stays upright.
	 */
	private static final float[] quadTexCoords = new float[] { 
		0f, 0f,
		0f, 1f,			
		1f, 0f,
		1f, 1f,
	};

	/**
	 * コンストラクタ
	 * @param context
	 * @param app
	 * @param width
	 * @param height
	 */
	public SceneRenderer(Context context, KMApplication app, float width, float height) {
		this.context = context;
		this.app = app;

		mvMatrix = new float[16];

		texMatrix = new float [9];
		
		// All five slots start at -1 until onSurfaceCreated replaces them with generated texture
		// names, so uploads must wait for that call.
		textures = new int[5];
		textureNames = new String[5];
		for (int i = 0; i < 5; i++) {
			textures[i] = -1;
			textureNames[i] = null;
		}


		// 画面比率上からスケール比を算出
		float r = width / height;

		// Quad in triangle-strip order (top-left, bottom-left, top-right, bottom-right) with x
		// stretched by the width/height ratio. For example, 1920×1080 gives r ≈ 1.778, so x runs
		// from -1.778 to 1.778 while y stays between -1 and 1.
		this.vertexCoords = new float [] { 
			-1f * r,  1f, 0f,
			-1f * r, -1f, 0f,			
			 1f * r,  1f, 0f,
			 1f * r, -1f, 0f
		};

		this.vertexBuffer = toFloatBuffer(vertexCoords);
		
		this.texCoordBuffer = toFloatBuffer(quadTexCoords);
		
		// initSprites must come before initLayers, because initLayers configures the sprites it
		// creates.
		this.initSprites();
		
		// スプライト初期化
		initLayers();
		
		this.visible = true;
	}

	/**
	 * Copies the coordinates into a direct, native-order buffer of 4 bytes per float, the form
	 * glVertexAttribPointer reads from; rewinding to 0 makes GL start at the first element.
	 */
	private FloatBuffer toFloatBuffer(float[] coords) {
		ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(coords);
		fb.position(0);
		return fb;
	}

	/**
	 * Fills m through Matrix.frustumM with top = near·tan(fovy) and left/right scaled by the
	 * aspect ratio. With the 45 degrees, 0.01 near and an aspect of 1.778 passed from onDrawFrame,
	 * tan is 1, so top = 0.01, bottom = -0.01, right ≈ 0.0178 and left ≈ -0.0178.
	 */
	private void setPerspective(float [] m, float fovyInDegrees,
			float aspectRatio, float near, float far) {

		float top, bottom, left, right;


		top = near * (float)Math.tan( Math.toRadians(fovyInDegrees));
		bottom = -top;
		left = aspectRatio * bottom;
		right = aspectRatio * top;

		Matrix.frustumM(m, 0, left, right, bottom, top, near, far);

	}


	
	/**
	 * Links the two compiled shaders into a program and returns its name, or 0 when creation or
	 * linking fails. A failed program is deleted here, but the shaders stay with the caller.
	 */
	private static int createProgram(int vertexShader, int fragmentShader) {
		int program1 = GLES20.glCreateProgram();
		if (program1 == 0) {
			return 0;
		}
		GLES20.glAttachShader(program1, vertexShader);
		checkGlError("glAttachShader");
		GLES20.glAttachShader(program1, fragmentShader);
		checkGlError("glAttachShader");
		GLES20.glLinkProgram(program1);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program1, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			GLES20.glDeleteProgram(program1);
			program1 = 0;
		}
		return program1;
	}



	/**
	 * Throws a GLException for the first pending error, so the loop body runs at most once and any
	 * further queued errors stay in the GL error queue.
	 */
	private static void checkGlError(String op) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			throw new GLException(error, op + ": glError " + error);
		}
	}

	/**
	 * Compiles source as the given shader type and returns its name, or 0 if creation or
	 * compilation fails; a failed shader is deleted first, and onSurfaceCreated treats 0 as fatal.
	 */
	private static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		if (shader == 0) {
			return 0;
		}

		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			GLES20.glDeleteShader(shader);
			shader = 0;
		}
		return shader;
	}
	


	/**
	 * スプライトを準備する
	 */
	private void initSprites() {
		// Exactly three sprites, each built with its own index; initLayers and onDrawFrame both
		// loop over indices 0–2 and rely on this count.
		sprites = new ModelTransform[3];
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new ModelTransform(i);
		}
	}


	/**
	 * レイヤーを初期化する
	 */
	private void initLayers() {
		// 各スプライトを初期化する
		for (int i = 0; i < 3; i++) {
			float x = 0;
			float y = 0;
			switch (i) {
			case 0:
				x = 0;
				y = 0;
				break;
			case 1:
				x = 1.125f;
				y = 0f;
				break;
			case 2:
				x = 1.125f;
				y = 0.5625f;
				break;
			}
			
			
			// The z of -3 places each sprite in front of the camera, between the 0.01 near plane
			// and 100 far plane set in onDrawFrame, as long as its scale factors are 1.
			getSprite(i).setOffset(x, y, -3, 1);
			getSprite(i).setColor(0f, 0f, 0f, 1f);
			getSprite(i).setHeightScale(1f);
			getSprite(i).setFrame(1);
			getSprite(i).setLayer(0);
			getSprite(i).setAlpha(0f);
			getSprite(i).setDepth(0f);
		}
	}

	

	/**
	 * Uploads bitmap into the GL texture already generated for textureIndex, applies the given
	 * filters and edge clamping, and returns that texture name. A null bitmap returns -1 and makes
	 * no GL call. This must run on the GL thread after onSurfaceCreated has filled textures.
	 */
	public int uploadBitmap(int textureIndex, Bitmap bitmap, int minFilter, int magFilter) {
		int textureId;
		if (bitmap == null) {
			textureId = -1;
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[textureIndex]);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
			// OpenGL ES 2.0 samples non-power-of-two textures only with edge clamping and a
			// non-mipmap min filter, which is what loadTexture passes.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

			textureId = this.textures[textureIndex];
		} 
		
		return textureId;
	}

	/**
	 * スプライトを取得する
	 * @param index
	 * @return
	 */
	public ModelTransform getSprite(int index) {
		return sprites[index];
	}
	
	/**
	 * Drops every reference so the context, application and buffers can be collected. Afterwards
	 * onDrawFrame and the texture setters would meet null arrays, so the renderer must not be used
	 * again.
	 */
	public void release() {
		this.context = null;
		this.app = null;
		this.mvMatrix= null;
		this.texMatrix= null;
		this.textures = null;
		this.textureNames = null;
		this.vertexCoords = null;
		this.vertexBuffer = null;
		this.texCoordBuffer = null;
		this.clearColor = null;
		
		for (int i = 0; i < sprites.length; i++) {
			sprites[i]= null;
			
		}
		this.sprites = null;
	}

	public void setMaskFade(float mask_fade) {
		// マスクの明暗
		this.maskFade = mask_fade;
	}

	/**
	 * Records the name first, so that a slot-3 call updates maskIndex, then decodes the asset and
	 * uploads it. The Bitmap is recycled right away because texImage2D has already copied its
	 * pixels to GL. If loading returns null, the name is still recorded and the slot keeps its old
	 * texture.
	 */
	public void loadTextureAsset(int textureIndex, String assetName) {
		setTextureName(textureIndex, assetName);
		Bitmap tex = ResourceLoader.loadBitmap(getApplication(), assetName);
		
		if (tex != null) {
			loadTexture(textureIndex, tex);
			tex.recycle();
		}
	}

	/**
	 * Writes slot 3 directly, unlike setTextureName, so maskIndex is left as it was.
	 */
	public void setMaskTextureName(String maskName) {

		this.textureNames[3] = maskName;

	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public Context getContext() {
		return context;
	}

	public void setMaskIndex(int maskIndex) {
		this.maskIndex = maskIndex;
	}

	public void setTextureName(int textureIndex, String textureName) {
		// マスクがオーバーレイと同じテクスチャなら、アクティブマスクをオーバーレイ側にする
		if (textureIndex == 3) {
			// Example: with slot 4 named "a.png", setting slot 3 to "a.png" makes onDrawFrame bind
			// texture 4 as the mask, while any other name, or null, selects 3.
			if (textureName != null && textureName.equals(getTextureName(4))) {
				this.maskIndex = 4;
			} else {
				this.maskIndex = 3;
			}
		}

		this.textureNames[textureIndex] = textureName;

	}

	public void setOverlayTextureName(String textureName) {

		this.textureNames[4] = textureName;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public KMApplication getApplication() {
		return app;
	}

	public String getTextureName(int index) {
		return this.textureNames[index];
	}

	/**
	 * Like setOverlayTextureName and setMaskTextureName, this writes the slot without touching
	 * maskIndex.
	 */
	public void putTextureName(int index, String textureName) {
		this.textureNames[index] = textureName;
	}

	public boolean isReady() {
		return ready;
	}

	public void setAlphaMode(int alphaMode) {
		this.alphaMode = alphaMode;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setMaskReverse(int maskReverse) {
		this.maskReverse = maskReverse;
	}

	public int loadTexture(int textureIndex, Bitmap bitmap) {
		// Nearest filtering when the texture shrinks and linear filtering when it is enlarged.
		return uploadBitmap(textureIndex, bitmap, GLES20.GL_NEAREST, GLES20.GL_LINEAR);
	}

	/**
	 * 毎フレームの描画と制御
	 * @param unused
	 */
	@Override
	public void onDrawFrame(GL10 unused) {
		// When hidden, even the clear is skipped and frameCount does not advance.
		if (visible == false) {
			return;
		}
		
		GLES20.glClearColor(clearColor[0], clearColor[1],
				clearColor[2], clearColor[3]);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);
		
		GLES20.glEnable(GLES20.GL_BLEND);
		// Standard alpha blending, so sprites drawn later in the sorted order are composited over
		// earlier ones.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		// 2D描画
		ArrayList<ModelTransform> sl = new ArrayList<ModelTransform>();
		for (int i = 0; i < 3; i++) {
			sl.add(getSprite(i));
		}
		// Sorting a fresh list keeps the sprites array in index order for getSprite;
		// AlphaComparator alone decides the draw order.
		Collections.sort(sl, new AlphaComparator(this));
		
		// 深度順序にそって描画
		for (ModelTransform s : sl) {
			if (!s.isVisible()) {
				continue;
			}
			
			// Unit 0 carries the sprite's own texture, chosen by its slot, and unit 1 carries the
			// active mask (slot 3 or 4); each sampler uniform is set to its unit number.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(
					GLES20.GL_TEXTURE_2D, textures[s.getSlot()]);
			GLES20.glUniform1i(mainTexLocation, 0);
			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(
					GLES20.GL_TEXTURE_2D, textures[maskIndex]);
			GLES20.glUniform1i(maskTexLocation, 1);
			
			// Per-sprite values feed the shader uniforms: frame → alphaMode, heightScale →
			// maskFade, layer → maskReverse, and brightness.
			GLES20.glUniform1i(alphaModeLocation, s.getFrame());
			GLES20.glUniform1f(maskFadeLocation, s.getHeightScale());
			GLES20.glUniform1i(maskReverseLocation, s.getLayer());
			GLES20.glUniform1f(brightnessLocation, s.getBrightness());
			// Both attribute arrays were enabled once in onSurfaceCreated, so here they are only
			// pointed at their buffers.
			GLES20.glVertexAttribPointer(this.texcoordLocation, 2,
					GLES20.GL_FLOAT, false, 0, texCoordBuffer);
			
			GLES20.glVertexAttribPointer(this.positionLocation, 3,
					GLES20.GL_FLOAT, false, 0, vertexBuffer);
			
			
			Matrix.setIdentityM(mvMatrix, 0);
			
			// 射影をセットする
			this.setPerspective(mvMatrix, 45, aspect, 0.01f, 100.0f);
			
			// scaleM and then translateM each multiply on the right, giving projection × scale ×
			// translate, so a vertex is translated first and then scaled. For example, an offset z
			// of -3 with a z factor of 2 ends at z = -6.
			Matrix.scaleM(mvMatrix, 0, s.getRotationX(), s.getRotationY(),
					s.getRotationZ());
			// 平行移動
			Matrix.translateM(mvMatrix, 0, s.getOffsetX(),
					s.getOffsetY(), s.getOffsetZ());
			
			GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false, mvMatrix, 0);
			
			
			// テクスチャ座標変換
			TextureMatrix.setIdentity(texMatrix, 0);
			TextureMatrix.setScale(texMatrix, 0, s.getOriginX(),
					s.getOriginY());
			TextureMatrix.setOffset(texMatrix, 0, s.getScaleX(),
					s.getScaleY());
			GLES20.glUniformMatrix3fv(this.texMatrixLocation, 1, false,
					texMatrix, 0);
			
			// Four vertices drawn as a triangle strip form the two triangles of the quad.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
		
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDisable(GLES20.GL_TEXTURE_2D);
		
		// Counts only frames that were actually drawn.
		frameCount++;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	
		GLES20.glViewport(0, 0, width, height);

		viewWidth = width;
		viewHeight = height;
		
        // The stored aspect ratio feeds setPerspective on the next frame.
        aspect = (float) width / height;		

	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// ready stays false until every resource below has loaded, so an exception part-way
		// through leaves it false.
		this.setReady(false);
		
		Context context = this.getContext();
		
		// シェーダーの読みこみと初期化
		StringBuffer vsSrc = FileUtils.readAssetText(context
				.getResources(), "Shader/BGShader.vsh");
		StringBuffer fsSrc = FileUtils.readAssetText(context
				.getResources(), "Shader/BGShader.fsh");
		
		
		// シェーダーを読み込む
		this.vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vsSrc.toString());
		if (this.vertexShader == 0) {
			throw new IllegalStateException();
		}

		this.fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
				fsSrc.toString());

		if (this.fragmentShader == 0) {
			throw new IllegalStateException();
		}

		// シェーダープログラムを読み込む
		this.program = createProgram(this.vertexShader, fragmentShader);
		if (this.program == 0) {
			throw new IllegalStateException();
		}
		
		// The program must be current before any glUniform call below, since uniform values go to
		// the program in use.
		GLES20.glUseProgram(this.program);
		checkGlError("glUseProgram");
		this.positionLocation = GLES20.glGetAttribLocation(this.program,
				"position");
		checkGlError("glGetAttribLocation position");
		if (positionLocation == -1) {
			throw new IllegalStateException(
					"Could not get attrib location for position");
		}
		
		// Enabled once here; onDrawFrame only re-points the attribute.
		GLES20.glEnableVertexAttribArray(positionLocation);

		this.mvpLocation  = GLES20.glGetUniformLocation(program,
				"modelViewProjectionMatrix");

		checkGlError("glGetUniformLocation matrix");
		if (this.mvpLocation == -1) {
			throw new IllegalStateException(
					"Could not get uniform location for matrix");
		}
		
		// 単位行列に初期化
		Matrix.setIdentityM(mvMatrix, 0);
		GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false, mvMatrix, 0);
		
		// Replaces the five -1 placeholders with real texture names; every texture upload depends
		// on this call having run.
		GLES20.glGenTextures(5, textures, 0);

		this.texcoordLocation  = GLES20.glGetAttribLocation(this.program,
				"texcoord0");

		checkGlError("glGetAttribLocation texcoord0");
		if (this.texcoordLocation == -1) {
			throw new IllegalStateException(
					"Could not get attrib location for texcoord0");
		}
		
		GLES20.glEnableVertexAttribArray(this.texcoordLocation);

		this.texMatrixLocation  = GLES20.glGetUniformLocation(program,
				"texCoordMatrix");

		checkGlError("glGetUniformLocation texture matrix");
		if (this.texMatrixLocation == -1) {
			throw new IllegalStateException(
					"Could not get uniform location for texture matrix");
		}
		
		TextureMatrix.setIdentity(texMatrix, 0);
		GLES20.glUniformMatrix3fv(this.texMatrixLocation, 1, false, texMatrix, 0);
		
		this.maskTexLocation = GLES20.glGetUniformLocation(this.program, "maskTex");
		checkGlError("glGetUniformLocation maskTex");
		if (maskTexLocation == -1) {
			throw new IllegalStateException("Could not get uniform location for maskTex");
		}
		
		// 最初にマスクを読み込む。
		loadTextureAsset(3, getTextureName(3));


		loadTextureAsset(4, getTextureName(4));
	
		// アクティブマスクはオーバーレイ側にする
		this.maskIndex = 4;
	
		this.alphaModeLocation = GLES20.glGetUniformLocation(this.program,
				"alphaMode");
		checkGlError("glGetUniformLocation alphaMode");
		if (this.alphaModeLocation == -1) {
			throw new IllegalStateException(
					"Could not get uniform location for alphaMode");
		}
		// Sends the values given to setAlphaMode, setMaskReverse and setMaskFade before the
		// surface existed; onDrawFrame later replaces them with per-sprite values.
		GLES20.glUniform1i(this.alphaModeLocation, alphaMode);
		
		this.maskReverseLocation = GLES20.glGetUniformLocation(this.program,
				"maskReverse");
		checkGlError("glGetUniformLocation maskReverse");
		if (this.maskReverseLocation == -1) {
			throw new IllegalStateException(
					"Could not get uniform location for maskReverse");
		}
		GLES20.glUniform1i(this.maskReverseLocation, maskReverse);
		
		this.maskFadeLocation = GLES20.glGetUniformLocation(this.program,
				"maskFade");
		checkGlError("glGetUniformLocation maskFade");
		if (this.maskFadeLocation == -1) {
			throw new IllegalStateException(
					"Could not get uniform location for maskFade");
		}
		GLES20.glUniform1f(this.maskFadeLocation, maskFade);
		
		this.brightnessLocation = GLES20.glGetUniformLocation(this.program,
				"brightness");
		checkGlError("glGetUniformLocation brightness");
		if (this.maskFadeLocation == -1) {
			throw new IllegalStateException(
					"Could not get uniform location for brightness");
		}
		GLES20.glUniform1f(this.brightnessLocation, brightness);
		
		this.mainTexLocation = GLES20.glGetUniformLocation(this.program,
				"mainTex");
		checkGlError("glGetUniformLocation mainTex");
		if (this.mainTexLocation == -1) {
			throw new IllegalStateException(
					"Could not get uniform location for mainTex");
		}
		
		// テクスチャを読み込む
		for (int i = 0; i < 3; i++) {
			loadTextureAsset(i, getTextureName(i));
		}
		
		this.setReady(true);
	}
	
}
