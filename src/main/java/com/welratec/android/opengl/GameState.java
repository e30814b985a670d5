package com.welratec.android.opengl;

import android.hardware.SensorEventListener;

/**
 * GameStateManager drives the lifecycle. loadResources runs lazily before the first update after
 * construction or reload(), not from enter.
 */
public abstract class GameState implements TouchInputListener, SensorEventListener
{
    private int id;
    private boolean loadedResources;
    private boolean activityPaused;
    
    protected abstract void loadResources();
    protected abstract void update(long deltaTime);
    protected abstract void draw();

    /**
     * Called when the state becomes the active state (changed to or pushed).
     */
    public abstract void enter();

    /**
     * Called when the state is left and removed (changed away from or popped).
     */
    public abstract void exit();

    /**
     * Called when the state is left but will be returned to - eg. Another
     * GameState has been pushed onto the GameStateManager
     */
    public abstract void pause();

    /**
     * Called when the GameState will become active again (a previous GameState was just popped off
     * of the GameStateManager.)
     */
    public abstract void resume();

    /**
     * If the back key is issued whilst this GameState is the active GameState.
     * @return Was the button press handled by this state?
     */
    public abstract boolean onBackPressed();

    public GameState(int id)
    {
        this.id = id;
        loadedResources = false;
        activityPaused = false;
    }
    
    public final int getGameStateId()
    {
        return id;
    }

    /**
     * Mark resources as needing reloading when this game state is next activated in the state
     * manager.
     */
    public void reload()
    {
        loadedResources = false;
    }

    /**
     * Package-private so only the manager sets the loaded flag.
     */
    boolean isLoadedResources()
    {
        return loadedResources;
    }

    void setLoadedResources(boolean loadedResources)
    {
        this.loadedResources = loadedResources;
    }

    public boolean isActivityPaused()
    {
        return activityPaused;
    }

    /**
     * Marks whether the parent activity has been paused since this state's resources were
     * last loaded.
     * @param activityPaused true if the parent activity has been paused
     */
    public void setActivityPaused(boolean activityPaused)
    {
        // Set for every stacked state when the activity pauses. It is cleared only when resources
        // are loaded, so a state that is not reloaded keeps it set.
        this.activityPaused = activityPaused;
    }
}
