/*
 * Keeps the game states as a stack in an ArrayList whose last element is the running state, and is
 * created lazily as one shared instance. changeState swaps the top state, pushState pauses it and
 * stacks a new one, and popState exits the top and resumes the one beneath, each calling the
 * matching GameState lifecycle method. updateAndDraw drives only the top state each frame.
 */
package com.welratec.android.opengl;

import java.util.ArrayList;

public class GameStateManager
{
    private static GameStateManager instance;
    private ArrayList<GameState> states;
    
    public static GameStateManager getInstance()
    {
        if (instance == null)
        {
            instance = new GameStateManager();
        }
        return instance;
    }
    private GameStateManager()
    {
        states = new ArrayList<GameState>();
    }
    public void start(GameState state)
    {
        changeState(state);
    }
    public void changeState(GameState state)
    {
        // only remove a state if we actually have one
        if (states.size() > 0)
        {
            states.get(states.size() - 1).exit();
            states.remove(states.size() - 1);
        }
        states.add(state);
        states.get(states.size() - 1).enter();
    }
    public void pushState(GameState state)
    {
        if (states.size() > 0)
        {
            states.get(states.size() - 1).pause();
        }

        states.add(state);
        states.get(states.size() - 1).enter();
    }
    public void popState()
    {
        // Popping an empty stack does nothing, and popping the last state leaves nothing to
        // resume.
        if (states.size() > 0)
        {
            states.get(states.size() - 1).exit();
            states.remove(states.size() - 1);
        }

        if (states.size() > 0)
        {
            states.get(states.size() - 1).resume();
        }
    }
    public GameState getCurrentState()
    {
        return (states.size() > 0 ? states.get(states.size() - 1) : null);
    }
    public int getNumberOfStates()
    {
        return states.size();
    }
    public void clear()
    {
        // Drops every state without calling exit on any of them.
        states.clear();
    }
    public void updateAndDraw(long dt)
    {
        if(states.size() > 0)
        {
            GameState state = states.get(states.size() - 1);
            // Resources load on the first frame after a state reaches the top or after reload(),
            // not when it is entered, and loading also clears its activity-paused mark.
            if(!state.isLoadedResources())
            {
                state.loadResources();
                state.setLoadedResources(true);
                state.setActivityPaused(false);
            }

            Camera.updateOrientation();
            state.update(dt);
            state.draw();
        }
    }
    public void activityPaused()
    {
        // Marks every stacked state, not just the top one.
        for (GameState state : states)
        {
            state.setActivityPaused(true);
        }
    }
}
