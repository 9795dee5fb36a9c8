/*
 * Hands the GL lifecycle to MTEngine's static VROGL calls on an OpenGL ES 2 context.
 * Render-when-dirty mode draws only on request, and the cleared flag picks between a black clear
 * and the engine's frame.
 */
package com.obvofen.rootview1;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.obvofen.phware.MTEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The player's video surface. The box library draws each frame with its own GL renderer; one
 * frame is drawn per onVideoFrame, and clearVideo blanks the surface until the next frame.
 */
public class VideoView extends GLSurfaceView {
	/**
	 * volatile because callers of onVideoFrame and clearVideo write it while onDrawFrame reads it
	 * on the GL render thread.
	 */
	private volatile boolean cleared = false;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				MTEngine.VROGLonSurfaceCreated();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				MTEngine.VROGLonSurfaceChanged(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				if (cleared) {
					GLES20.glClearColor(0f, 0f, 0f, 1f);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				} else {
					MTEngine.VROGLonDrawFrame();
				}
			}
		});
		// This must follow setRenderer. With WHEN_DIRTY, nothing is drawn until requestRender is
		// called.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void onVideoFrame() {
		cleared = false;
		requestRender();
	}

	public void clearVideo() {
		cleared = true;
		requestRender();
	}
}
