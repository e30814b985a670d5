/*
 * Tracks the progress of one animation as a frame counter from 0 to frameCount. Callers start and
 * stop it with play, pause and stop, call update once per tick to move the counter, and read
 * getValue as a 0 to 1 fraction. When the counter is already at frameCount, the AnimationType
 * chooses what happens next: stop, wrap to frame 0, or reverse direction and optionally stop.
 */
package com.welratec.android.opengl;

public class AnimationKey {

	public static final int BAR_TRANSITION_COUNT = 6;
	
	public enum AnimationType {PLAY_ONCE, LOOP, PING_PONG, PING_PONG_WITH_STOP};
	
	private AnimationType animationType;
	private boolean animating;
	private int currentFrame;
	private int frameCount;
	private boolean playingForward;
	 
	public AnimationKey(int frameCount, AnimationType animationType) {
		this.frameCount = frameCount;
		this.animationType = animationType;
		
		this.animating = false;
		this.currentFrame = 0;
		this.playingForward = true;
	}
	
	public void play() {
		animating = true;
	}
	
	public void pause() {
		animating = false;
	}
	
	public void stop() {
		animating = false;
		currentFrame = 0;
		playingForward = true;
	}
	
	/**
	 * Returns true only on the call that finds currentFrame already at frameCount, and that call
	 * does not advance. With frameCount 3 starting at frame 0, calls one to three raise the frame
	 * to 3 and the fourth call reports the end.
	 */
	public boolean update() {
		boolean reachedEnd = false;
		
		if(animating) { 
			//update the current frame
			if(currentFrame < frameCount) {
				currentFrame++;
			} else {
				reachedEnd = true;
				
				switch(animationType) {
				case PLAY_ONCE:
					animating = false;
					break;
				case LOOP:
					currentFrame = 0;
					break;
				case PING_PONG:
					// Flipping direction and restarting at frame 0 makes getValue count back down
					// from 1 to 0 on the return pass.
					playingForward = !playingForward;
					currentFrame = 0;
					break;
				case PING_PONG_WITH_STOP:
					playingForward = !playingForward;
					currentFrame = 0;
					animating = false;
					break;
				}
			}
		}
		
		return reachedEnd;
	}
	
	public boolean isAnimating() {
		return animating;
	}
	
	public float getValue() {
		// Frame 1 of 4 gives 0.25 forward and 0.75 backward, and frame 2 gives 0.5 either way. A
		// frameCount of 0 makes this 0/0, which is NaN in float.
		float value = 1.0f * currentFrame/(frameCount * 1.0f);
		if(!playingForward) {
			value = 1.0f - value;
		}
		return value;
	}
	
	public int getDirection() {
		// Stays 0 whenever the key is paused or stopped, so a PLAY_ONCE key that has ended reports
		// 0.
		int direction = 0;
		
		if(animating) {
			switch(animationType) {
			case PLAY_ONCE:
			case LOOP:
				direction = 1;
				break;
			case PING_PONG:
			case PING_PONG_WITH_STOP:
				direction = playingForward? 1 : -1;
				break;
			}
			
		}
		
		return direction;
	}
}
