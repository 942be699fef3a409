package app.channels;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import dart.DartExecutor;

import engine.plugins.Engine;
import engine.plugins.EngineArgs;
import engine.plugins.EngineGroup;

import host.ExclusiveActivity;

/**
 * Builds the engine, attaches its plugin registry to this activity and lets the subclass register
 * its channels on the engine's messenger; on destroy the registry is detached.
 */
public abstract class BaseActivity extends Activity implements ExclusiveActivity, LifecycleOwner {
    public Engine engine;
    public final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new EngineGroup(this, null).createEngine(new EngineArgs(this));
        engine.registry.attachToActivity(this, lifecycle);
        registerChannels(engine.dartExecutor);
    }

    /** Registers the app's method channels on the engine's messenger. */
    protected abstract void registerChannels(DartExecutor messenger);

    @Override
    protected void onDestroy() {
        engine.registry.detachFromActivity();
        super.onDestroy();
    }
}
