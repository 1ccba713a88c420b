/*
 * Reads an HLS stream through a native parser and sorts its frames into a video queue and an audio
 * queue for a player. Initiaze sets up the audio decoder, creates the parser handle and fills the
 * media info. The first call to either GetNext method starts a background thread that keeps
 * reading until the player's run flag drops, then releases the handle. Seek only records a target;
 * the thread applies it before its next read, and until then consumers get null.
 */
package com.video.hls;

import com.Player.Core.PlayerCore;
import com.Player.Source.HlsMediaInfo;
import com.Player.Source.TSourceFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HlsDecode{
	PlayerCore player;
	private long handle = 0;
	private HlsDecodeThread decodeThread;
	// The decoding thread adds to and clears these queues while the players take from them.
	private List<TSourceFrame> videoFrames = Collections.synchronizedList(new ArrayList<TSourceFrame>());
	private List<TSourceFrame> audioFrames = Collections.synchronizedList(new ArrayList<TSourceFrame>());
	private HlsMediaInfo mediaInfo = new HlsMediaInfo();
    private int ptsMs;
    /**
     * A value of zero or more is a pending seek in seconds; Integer.MIN_VALUE means no seek is
     * pending.
     */
    private int seekTarget = Integer.MIN_VALUE;

	static{
		System.loadLibrary("ffmpeg");
		System.loadLibrary("MediaAudioDecode");
	}
	public HlsDecode(PlayerCore player){
		this.player = player;
	}

	
	void readFrame(){
		// The pending seek runs on the decoding thread. Queued frames are dropped only when the
		// native seek returns 0, but the clock moves to the target either way; a target of 12
		// gives 12000 ms.
		if(seekTarget >= 0){
			if(HlsParseSeek(handle,seekTarget) == 0){
				videoFrames.clear();
				audioFrames.clear();
			}
			ptsMs = seekTarget * 1000;
			this.seekTarget = Integer.MIN_VALUE;
		}
		
		TSourceFrame frame = new TSourceFrame();
		int iRet = HlsParseRead(handle, 0, frame);
		if(iRet==0){
			// EncodeType 1 marks a video frame. A video codec id of 1 rewrites it to 0, and the
			// stream frame rate is copied into the frame.
			if(frame.EncodeType == 1){
				if(mediaInfo.iVideoCodecId == 1)
					frame.EncodeType = 0;
				frame.iVideoFrameRate = mediaInfo.iVideoFrameRate;
				videoFrames.add(frame);
			}else{
				if(mediaInfo.iAudioCodecId == 1)	//ULAW
					frame.EncodeType = 17;
				else if(mediaInfo.iAudioCodecId == 2)	//ALAW
					frame.EncodeType = 15;
				else if(mediaInfo.iAudioCodecId == 3)	//ADPCM
					frame.EncodeType = 11;
				else	//未支持，当作PCM播放
					frame.EncodeType = 10;
				frame.iAudioSampleRate = mediaInfo.iAudioSampleRate;
				audioFrames.add(frame);
			}
		}else if(iRet == 0xffff){
			frame.iFrameFlag = 2;
			frame.iStatue = iRet;
			if(frame.EncodeType == 1){
				videoFrames.add(frame);
			}else{
				audioFrames.add(frame);
			}
		}else{
			frame.iFrameFlag = 1;
			frame.iStatue = iRet;
			if(frame.EncodeType == 1){
				videoFrames.add(frame);
			}else{
				audioFrames.add(frame);
			}
		}
	}

	public static HlsDecode Initiaze(PlayerCore player,String url){
		HlsDecode hlsDecode = new HlsDecode(player);
		hlsDecode.init();
		hlsDecode.handle = HlsParseCreate(url,hlsDecode.mediaInfo);
		return hlsDecode;
	}

	private final static int STATE_IDLE = 0;
	/**
	 * 准备好
	 */
	private final static int STATE_READY = 1;
	/**
	 * 正在Seeking
	 */
	private final static int STATE_SEEKING = 2;
	
	/**
	 * Seeking完毕
	 */
	private final static int STATE_DECODING = 3;
	/**
	 * 到达文件尾
	 */
	private final static int STATE_ENDED = 4;

	/**
	 * 发生错误
	 */
	private final static int STATE_ERROR = 5;

	private final static int FLAG_NORMAL = 0x00;

	private final static int FLAG_FLUSH = 0x01;
	
	public class HlsDecodeThread extends Thread{

		@Override
		public void run(){
			// Loops while the player runs, sleeping in 20 ms steps while it is paused. When the
			// loop ends, the parser is released and the handle zeroed.
			while(player.ThreadisTrue){
				if(player.IsPausing){
					try {
						sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				readFrame();
			}
			HlsParseRelease(handle);
			handle = 0;
		}
	}

	public void setOpenLog(boolean islog){
		openFFmpegLog(islog?1:0);
	}

	public int GetiPTS(){
		return ptsMs;
	}
	
	/**
	 * Synchronized so that concurrent consumers start at most one thread; a thread that has ended
	 * is replaced with a new one.
	 */
	synchronized void startThread(){
		if(decodeThread == null || !decodeThread.isAlive()){
			decodeThread = new HlsDecodeThread();
			decodeThread.start();
		}
	}
	
	public TSourceFrame GetNextVideoFrame() {
		// While a seek is pending, this returns null and clears the player's data flag, so frames
		// queued before the seek are not handed out.
		if(seekTarget >= 0){
			player.isHaveVideodata = false;
			return null;
		}
		startThread();
		if(videoFrames.isEmpty())
			return null;
		TSourceFrame videoPacket = null;
		try {
			videoPacket = videoFrames.remove(0);
			// Only video frames update the position that GetiPTS reports.
			this.ptsMs = videoPacket.iPTS;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoPacket;
	}
	public TSourceFrame GetNextAudioFrame() {
		if(seekTarget >= 0){
			player.isHaveVideodata = false;
			return null;
		}
		startThread();
		if(audioFrames.isEmpty())
			return null;
		TSourceFrame audioPacket = null;
		try {
			audioPacket = audioFrames.remove(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return audioPacket;
	}
	
	public HlsMediaInfo GetMediaInfo(){
		return mediaInfo;
	}

	public synchronized int init(){
		try{
			MediaAudioDecode_Init(1);
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Records the target in seconds and moves the clock at once; a negative target is never
	 * applied by the thread.
	 */
	public void Seek(int iSeekTime){
		this.seekTarget = iSeekTime;
		this.ptsMs = iSeekTime * 1000;
	}

	public static native int MediaAudioDecode_Init(int VPUMOD);

	public static native long HlsParseCreate(String url,HlsMediaInfo mediaInfo);

	public static native int HlsParseRead(long handle, int iRead,TSourceFrame frame);

	public static native int HlsParseRelease(long handle);

	public static native int HlsParseSeek(long handle,int seekTime);

	public static native int Java_OnTest();

	private final static native void openFFmpegLog(int enable);

	public  long GetHandle(){
		return handle;
	}
}
