/*
 * Runs push-to-talk speech recognition through the NativeNui SDK and broadcasts the recognized
 * text over EventBus as SpeechEvent objects. One lazily created instance owns the native engine
 * and a single AudioRecord. startNui first fetches an app key and access token from the backend on
 * an io thread, initializes the engine, then opens a dialog; stopNui ends the dialog and posts the
 * finished text. The SDK calls back on its own thread: it pulls microphone audio through
 * onNuiNeedAudioData, drives the recorder through onNuiAudioStateChanged, and reports results to
 * onNuiEventCallback, which gathers finished sentences in a shared buffer.
 */
package com.elnora.yxc.func;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.alibaba.idst.nui.NativeNui;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.entity.AliSpeechEntity;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.yxc.MyApplication;
import com.elnora.yxc.bean.SpeechEvent;
import com.just.agentwebX5.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class SpeechFuncImpl implements INativeNuiCallback {

    /**
     * Set only in doInit, which runs on the io thread, and only when initialize returns 0; nothing
     * resets it.
     */
    private boolean mInit = false;

    /**
     * Native recognition engine, created in the constructor but initialized only later by doInit,
     * once server credentials arrive.
     */
    private NativeNui nui_instance;


    /**
     * Created once in initSpeech; the SDK reads from it in onNuiNeedAudioData and drives its
     * start, stop and release through onNuiAudioStateChanged.
     */
    private AudioRecord mAudioRecorder = null;

    private static final int SAMPLE_RATE = 16000;

    private static final String FORMAT_SPIN = "opus";//压缩格式


    /**
     * Worked out: 20 * 2 * 1 * 16000 / 1000 = 640 bytes per frame.
     */
    private static final int WAVE_FRAM_SIZE = 20 * 2 * 1 * SAMPLE_RATE / 1000; //20ms audio for 16k/16bit/mono pcm

    /**
     * Holds only finished sentences. It is cleared when each dialog starts, and partial results
     * are never written into it. A StringBuffer, as the SDK thread appends while the main thread
     * reads and clears.
     */
    private final StringBuffer speechRecognizeText = new StringBuffer();


    /**
     * Only builds the engine and recorder; initialize waits for the server config that startNui
     * fetches.
     */
    private SpeechFuncImpl() {
        initSpeech();
    }


    /**
     * The holder class loads on the first call, so the instance is created lazily, and JVM class
     * initialization creates it only once.
     */
    public static SpeechFuncImpl getInstance() {
        return SingleInstanceHolder.INSTANCE;
    }

    /**
     * mInit becomes true only when initialize returns 0. Until then, every start fetches the
     * configuration again, and opens a dialog only if initialize then succeeds.
     */
    public void startNui() {
        if (mInit) {
            startDialog();
        } else {
            getAppKeyConfig(success -> {
                if (mInit) {
                    startDialog();
                }
            });
        }
    }

    public void stopNui() {
        LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "stopNui --------- ");
        // The dialog is stopped before posting, so subscribers receive the finished sentences
        // gathered so far; any SENTENCE_END that still arrives afterwards posts again from
        // onNuiEventCallback.
        stopDialog();
        EventBus.getDefault().post(new SpeechEvent(speechRecognizeText.toString()));

    }


    /**
     * The blocking HTTP call runs on the io scheduler, and the callback runs on the main thread.
     * The callback fires only after doInit has returned; a failed request or an empty answer is
     * logged instead. With no stored login, the token argument is null.
     */
    private void getAppKeyConfig(Consumer<Boolean> success) {
        Observable.create(emitter -> {
            ApiService apiService = new ApiFactory().createApiService();
            // The stored login is JSON under the key loginResult, read back into a LoginResult.
            LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
            Call<ApiResult<AliSpeechEntity>> call = apiService.getAliSpeechConfig(loginResult != null ? loginResult.getJwtToken() : null);
            Response<ApiResult<AliSpeechEntity>> response = call.execute();

            ApiResult<AliSpeechEntity> aliSpeechEntityApiResult = response.body();
            // doInit runs here on the io thread, so initialize and setParams stay off the main
            // thread.
            doInit(aliSpeechEntityApiResult.data.getAppKey(), aliSpeechEntityApiResult.data.getAccessToken());
            emitter.onNext(true);

            LogUtils.i("SpeechUtils", aliSpeechEntityApiResult.toString());
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success,
                throwable -> LogUtils.e(SpeechFuncImpl.class.getSimpleName(), "config fail: " + throwable));
    }

    private void initSpeech() {
        nui_instance = new NativeNui();
        LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "version:" + nui_instance.GetVersion());

        if (mAudioRecorder == null) {
            // Internal buffer is WAVE_FRAM_SIZE * 4 = 2560 bytes, which holds four 20 ms frames,
            // or 80 ms of 16 kHz 16-bit mono audio.
            mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, WAVE_FRAM_SIZE * 4);
        }

    }


    private void doInit(String appKey, String accessToken) {

        // Registers this object as the callback for both events and audio; the init JSON carries
        // the server token, the app key and the device id.
        int result = nui_instance.initialize(this, genInitParams(appKey, accessToken), Constants.LogLevel.LOG_LEVEL_VERBOSE, false);
        LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "result = " + result);
        if (result == 0) {
            mInit = true;
            LogUtils.e(SpeechFuncImpl.class.getSimpleName(), "init success, code:" + result);
        } else {
            LogUtils.e(SpeechFuncImpl.class.getSimpleName(), "init fail, code:" + result);
        }
        // Recognition settings are applied after initialize on both the success and the failure
        // path.
        String nui_dialog_params = genParams();
        LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "nui set params " + nui_dialog_params);
        nui_instance.setParams(nui_dialog_params);
    }


    /**
     * Builds the engine settings nested under nls_config: intermediate results, which feed the
     * partial events in onNuiEventCallback, plus punctuation, the 16 kHz rate and opus as
     * sr_format. On JSONException it returns the initial empty string.
     */
    private String genParams() {
        String params = "";
        try {
            JSONObject nls_config = new JSONObject();
            nls_config.put("enable_intermediate_result", true);//是否返回中间识别结果
            nls_config.put("enable_punctuation_prediction", true);
            nls_config.put("sample_rate", SAMPLE_RATE);
            nls_config.put("sr_format", FORMAT_SPIN);
            JSONObject parameters = new JSONObject();
            parameters.put("nls_config", nls_config);
            parameters.put("service_type", 4);
            params = parameters.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void startDialog() {
        // Clearing here keeps the previous dialog's sentences out of this dialog's partial and
        // final events.
        speechRecognizeText.setLength(0);
        // TYPE_P2T is paired with the explicit stopDialog call in stopNui.
        Constants.VadMode mode = Constants.VadMode.TYPE_P2T;
        String parameters = genDialogParams();
        int ret = nui_instance.startDialog(mode, parameters);
        LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "start done with " + ret);
    }

    private void stopDialog() {
        int ret = nui_instance.stopDialog();
        LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "stop done with " + ret);

    }

    private String genInitParams(String ak_key, String accessToken) {
        String str = "";
        try {
            JSONObject object = new JSONObject();
            object.put("token", accessToken);
            object.put("app_key", ak_key);
            // device_id is the Android ANDROID_ID, read through the application context.
            object.put("device_id", Settings.Secure.getString(MyApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));

            object.put("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1");
            object.put("save_wav", "false"); // 是否保存音频
            object.put("save_log", "false"); // 是否保存日志
            object.put("service_mode", "1"); //启动模式
            str = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Always sends an empty JSON object, which serializes as {}, as the per-dialog parameters.
     */
    private String genDialogParams() {
        JSONObject dialog_param = new JSONObject();
        String params = dialog_param.toString();
        LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "dialog params: " + params);
        return params;
    }

    /**
     * Frees the native engine only; the AudioRecord is released separately, when the SDK reports
     * STATE_CLOSE.
     */
    public void release() {
        nui_instance.release();
    }


    @Override
    public void onNuiEventCallback(Constants.NuiEvent nuiEvent, int resultCode, int arg2, KwsResult kwsResult, AsrResult asrResult) {
        LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "event=" + nuiEvent + " resultCode=" + resultCode);
        if (nuiEvent == Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED) {
            // For the started event, the task_id is read from the header of the full JSON
            // response.
            JSONObject jsonObject = JSON.parseObject(asrResult.allResponse);
            JSONObject jsonObject1 = jsonObject.getJSONObject("header");
            String task_id = jsonObject1.getString("task_id");
        } else if (nuiEvent == Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE) {
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "asrResult: " + asrResult.asrResult + ";allResponse: " + asrResult.allResponse);
        } else if (nuiEvent == Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT || nuiEvent == Constants.NuiEvent.EVENT_SENTENCE_END) {
            // Both partial and sentence-end events take their text from payload.result of the full
            // JSON response; asrResult.asrResult is only logged.
            JSONObject jsonObject = JSON.parseObject(asrResult.allResponse);
            JSONObject jsonObject1 = jsonObject.getJSONObject("payload");
            String result = jsonObject1.getString("result");


            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "asrResult: " + asrResult.asrResult);
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "result:" + result);
            if (nuiEvent == Constants.NuiEvent.EVENT_SENTENCE_END) {
                // A finished sentence is appended and the whole accumulated text is posted: a
                // buffer holding Hello. plus the sentence How are you? posts Hello.How are you?
                speechRecognizeText.append(result);
                EventBus.getDefault().post(new SpeechEvent(speechRecognizeText.toString()));
                LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "speechRecognizeText:" + speechRecognizeText.toString());
            } else {
                // A partial result is shown after the finished text but never stored, so the next
                // partial replaces it: buffer Hello. plus partial How posts Hello.How, and the
                // buffer stays Hello.
                String s = speechRecognizeText + result;
                EventBus.getDefault().post(new SpeechEvent(s));
            }
        } else if (nuiEvent == Constants.NuiEvent.EVENT_VAD_START) {
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "EVENT_VAD_START:");
        } else if (nuiEvent == Constants.NuiEvent.EVENT_VAD_END) {
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "EVENT_VAD_END:");
        } else if (nuiEvent == Constants.NuiEvent.EVENT_ASR_ERROR) {
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "EVENT_ASR_ERROR");
        } else if (nuiEvent == Constants.NuiEvent.EVENT_MIC_ERROR) {
            // 录音设备异常
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "EVENT_MIC_ERROR");
        } else if (nuiEvent == Constants.NuiEvent.EVENT_DIALOG_EX) {
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "dialog extra message = " + asrResult.asrResult);
        }
    }


    @Override
    public int onNuiNeedAudioData(byte[] buffer, int len) {
        if (mAudioRecorder != null) {
            int valid_len = -1;
            if (mAudioRecorder != null && mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                valid_len = mAudioRecorder.read(buffer, 0, len);
            } else {
                LogUtils.e(SpeechFuncImpl.class.getSimpleName(), "audio recorder not init");
            }
            return valid_len;
        } else {
            return -1;
        }
    }

    @Override
    public void onNuiAudioStateChanged(Constants.AudioState state) {
        LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "onNuiAudioStateChanged");
        if (state == Constants.AudioState.STATE_OPEN) {
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "audio recorder start");
            if (mAudioRecorder != null) {
                mAudioRecorder.startRecording();
            }
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "audio recorder start done");
        } else if (state == Constants.AudioState.STATE_CLOSE) {
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "audio recorder close");
            if (mAudioRecorder != null) {
                mAudioRecorder.release();
            }
        } else if (state == Constants.AudioState.STATE_PAUSE) {
            LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "audio recorder pause");
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
            }
        }

    }

    @Override
    public void onNuiAudioRMSChanged(float val) {

    }

    @Override
    public void onNuiVprEventCallback(Constants.NuiVprEvent nuiVprEvent) {
        LogUtils.i(SpeechFuncImpl.class.getSimpleName(), "onNuiVprEventCallback event " + nuiVprEvent);
    }

    private static class SingleInstanceHolder {
        private final static SpeechFuncImpl INSTANCE = new SpeechFuncImpl();
    }
}
