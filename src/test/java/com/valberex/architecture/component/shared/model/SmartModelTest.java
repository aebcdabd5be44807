/*
 * Builds CountingModel instances, each a SmartModel<String> that may bind to an upstream model and
 * copy its value whenever notified. The first test follows how adding and removing a dependency on
 * the downstream model switches the upstream on and off through the binding, and how an inactive
 * model catches up once it becomes active again. The second test checks that a listener added
 * twice is notified once per change, and that a listener may remove itself while being notified.
 */
package com.valberex.architecture.component.shared.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activation of smart models by their dependencies, through a chain of them, and the listener
 * rules of observables (no double adds, listeners may leave while being notified).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartModelTest {

    /** A model that counts how often it became active and copies its upstream's value. */
    static class CountingModel extends SmartModel<String> {
        /**
         * Null for a source model; a model with an upstream binds to it and copies its data.
         */
        final SmartModel<String> upstream;
        int activations;

        /**
         * afterInject is called by hand, which runs createBindings.
         */
        CountingModel(SmartModel<String> upstream) {
            this.upstream = upstream;
            afterInject();
        }

        @Override
        protected void createBindings() {
            // The binding makes this model's activity drive the upstream's, as the assertions
            // below require.
            if (upstream != null) {
                bind(this, upstream);
            }
        }

        @Override
        protected void onActive() {
            activations++;
            super.onActive();
        }

        @Override
        public void onDataChanged() {
            if (upstream != null) {
                // Copies whatever the upstream holds, including null.
                setData(upstream.getData());
            }
        }

        @Override
        protected String clone(String data) {
            // Returns the same string; strings are immutable, so no copy is needed.
            return data;
        }

        @Override
        protected String getInitialData() {
            return null;
        }
    }

    @Test
    public void upstreamModelsFollowTheActivationOfTheirDependentsAcrossPauses() {
        CountingModel source = new CountingModel(null);
        CountingModel derived = new CountingModel(source);
        // Creating derived bound it to source, which activated source.
        assertTrue("bound at injection", source.isActive());
        // Calling onInactive on derived directly also deactivates source.
        derived.onInactive();
        assertFalse(source.isActive());

        // A do-nothing listener that stands in for a screen depending on the model.
        ObservableListener screen = () -> { };
        derived.addDependency(screen);
        assertTrue(derived.isActive());
        assertTrue("re-activated through the chain", source.isActive());
        // While both are active, a value set on source reaches derived at once.
        source.setData("42");
        assertEquals("42", derived.getData());

        // With its last dependency gone, derived goes inactive, and so does source through the
        // chain.
        derived.removeDependency(screen);
        assertFalse(source.isActive());
        source.setData("43");
        assertEquals("inactive models do not follow", "42", derived.getData());
        derived.addDependency(screen);
        // Becoming active again brings derived up to date with the source's latest value, "43".
        assertEquals("caught up on activation", "43", derived.getData());
    }

    @Test
    public void listenersAreKeptOnceAndMayLeaveWhileNotified() {
        CountingModel model = new CountingModel(null);
        AtomicInteger calls = new AtomicInteger();
        ObservableListener counting = calls::incrementAndGet;
        ObservableListener leaving = new ObservableListener() {
            @Override
            public void onDataChanged() {
                // Removes itself from inside its own notification, which must not disturb the loop
                // over the other listeners.
                model.removeListener(this);
            }
        };
        model.addListener(leaving);
        model.addListener(counting);
        model.addListener(counting);
        model.setData("a");
        model.setData("b");
        // On "a" both listeners run and leaving removes itself; counting was added twice but kept
        // once. That gives one call on "a" and one on "b", 2 in all, with only counting left.
        assertEquals(2, calls.get());
        assertEquals(1, model.getListenerCount());
    }
}
