package com.ixvoza.v10.sound;

/**
 * SoundTrack は、Sound を再生するためのインタフェースを提供します。
 */
public class SoundTrack {
    
    /** 音声停止中を表す状態です。 */
    public static final int NO_DATA = 0;
    
    /** 音声再生準備中を表す状態です。 */
    public static final int READY = 1;
    
    /** 音声再生中を表す状態です。 */
    public static final int PLAYING = 2;
    
    /** 音声再生休止中を表す状態です。 */
    public static final int PAUSED = 3;
    
    /**
     * 再生対象とするSoundを設定します。
     * @param sound 再生対象とするSound
     * @see #getSound()
     * @see #removeSound()
     */
    public void setSound(final Sound sound) {
        
    }
    
    /**
     * 再生対象とするSoundの設定値を取得します。
     * @return setSound()で設定されたSound
     * @see #setSound(Sound)
     * @see #removeSound()
     */
    public Sound getSound() {
        // Always null, even right after setSound, so callers must handle a null Sound.
        return null;
    }
    
    /**
     * 再生対象とするSoundを解除します。
     * @see #setSound(Sound)
     * @see #getSound()
     */
    public void removeSound() {
        
    }
    
    /**
     * 再生対象として設定されているSoundを一度だけ再生します。
     * @see #play(int)
     */
    public void play() {
        
    }
    
    /**
     * 再生対象として設定されているSoundを、指定された回数だけ再生します。
     * @param loop 再生繰り返し回数
     * @see #play()
     */
    public void play(final int loop) {
        
    }
    
    /**
     * 再生中のSoundを停止します。
     * @see #play()
     */
    public void stop() {
        
    }
    
    /**
     * Sound の再生を一時的に休止します。
     * @see #resume()
     */
    public void pause() {
        
    }
    
    /**
     * 休止していたSoundの再生を再開します。
     * @see #pause()
     */
    public void resume() {
        
    }
    
    /**
     * 消音の設定をします。
     * @param on true の場合消音を開始し、 false の場合消音を解除します。
     */
    public void mute(boolean on) {
        
    }
    
    /**
     * SoundTrack 毎のサウンド再生状態を取得します。
     * @return SoundTrack の再生状態
     */
    public int getState() {
        // Always 0, which equals NO_DATA, so play, pause and resume never change the reported
        // state.
        return 0;
    }
    
    /**
     * SoundTrack 毎の音量を設定します。
     * @param volume SoundTrack の音量値
     */
    public void setVolume(final int volume) {
        
    }
    
    /**
     * SoundTrack 毎の音量を取得します。
     * @return 音量値
     */
    public int getVolume() {
        
        // Always 0; setVolume keeps no value to read back.
        return 0;
    }
    
    /**
     * SoundTrack 毎のパンポットを設定します。
     * @param panpot パンポットの値
     */
    public void setPanpot(int panpot) {
        
    }
    
    /**
     * SoundTrack 毎のパンポット値を取得します。
     * @return パンポット値
     */
    public int getPanpot() {
        // Always 0; setPanpot keeps no value to read back.
        return 0;
    }
    
    /**
     * 同期再生の同期マスタとする SoundTrack を設定します。
     * @param master 同期マスタとして指定されるSoundTrack
     * @see #getSyncMaster()
     */
    public void setSubjectTo(SoundTrack master) {
        
    }
    
    /**
     * 同期マスタとして設定されているSoundTrackを取得します。
     * @return 設定されている同期マスタSoundTrack
     * @see #setSubjectTo(SoundTrack)
     */
    public SoundTrack getSyncMaster() {
        // Always null whatever master setSubjectTo was given, so no track reports a sync master.
        return null;
    }
    
    /**
     * SoundTrackのIDを取得します。
     * @return ID
     */
    public int getID() {
        // Every track returns ID 0, so the ID cannot tell two tracks apart.
        return 0;
    }
    
    /**
     * SoundTrackイベントリスナの設定を行います。
     * @param listener イベントリスナ
     */
    public void setEventListener(SoundTrackListener listener) {
        
    }
    
    /**
     * 消音の設定状況を取得します。
     * @return true の場合は消音中
     */
    public boolean isMute() {
        // Always reports muted, even after mute(false), because mute keeps no state.
        return true;
    }
    
}
