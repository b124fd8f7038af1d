package com.bradevan.phonesecurityalarmsystem.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bradevan.phonesecurityalarmsystem.utils.LogUtil;
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil;
import com.bradevan.phonesecurityalarmsystem.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * Records video and sound with the first camera into a new file in the recording folder, for the
 * length set in the settings, then closes its activity.
 */
public class Camera2VideoFragment extends Fragment {
    private static final String TAG = "Camera2VideoFragment";

    /**
     * True while a recording runs, so a second Record command does not start another.
     */
    public static boolean mIsRecordingVideo = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStopRecording = this::stopRecordingVideo;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private MediaRecorder mMediaRecorder;

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            startRecordingVideo();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            LogUtil.d(TAG, "camera disconnected");
            stopRecordingVideo();
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            LogUtil.e(TAG, "camera error " + error);
            stopRecordingVideo();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (mCameraDevice == null) {
            openCamera();
        }
    }

    @Override
    public void onDestroy() {
        stopRecordingVideo();
        super.onDestroy();
    }

    private void openCamera() {
        CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = manager.getCameraIdList();
            if (cameraIds.length == 0) {
                LogUtil.e(TAG, "no camera");
                stopRecordingVideo();
                return;
            }
            manager.openCamera(cameraIds[0], mStateCallback, mHandler);
        } catch (CameraAccessException | SecurityException e) {
            LogUtil.e(TAG, "cannot open the camera", e);
            stopRecordingVideo();
        }
    }

    private void startRecordingVideo() {
        try {
            setUpMediaRecorder();
            Surface recorderSurface = mMediaRecorder.getSurface();
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            builder.addTarget(recorderSurface);
            mCameraDevice.createCaptureSession(Collections.singletonList(recorderSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            mCaptureSession = session;
                            try {
                                session.setRepeatingRequest(builder.build(), null, mHandler);
                                mMediaRecorder.start();
                                mIsRecordingVideo = true;
                                mHandler.postDelayed(mStopRecording,
                                        new SharedPrefUtil(requireContext()).getVideoRecordingLength());
                            } catch (CameraAccessException | IllegalStateException e) {
                                LogUtil.e(TAG, "cannot start recording", e);
                                stopRecordingVideo();
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            LogUtil.e(TAG, "capture session failed");
                            stopRecordingVideo();
                        }
                    }, mHandler);
        } catch (CameraAccessException | IOException | IllegalStateException e) {
            LogUtil.e(TAG, "cannot set up recording", e);
            stopRecordingVideo();
        }
    }

    private void setUpMediaRecorder() throws IOException {
        File file = new File(Utils.getOutputDirectory(requireContext(), "alsysVideoDirectory"),
                "VID_" + System.currentTimeMillis() + ".mp4");
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(file.getAbsolutePath());
        mMediaRecorder.setVideoEncodingBitRate(10000000);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoSize(1280, 720);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.prepare();
    }

    /**
     * Saves what was recorded, frees the camera and closes the activity. Safe to call more than once.
     */
    private void stopRecordingVideo() {
        mHandler.removeCallbacks(mStopRecording);
        if (mIsRecordingVideo) {
            mIsRecordingVideo = false;
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "nothing was recorded", e);
            }
        }
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
