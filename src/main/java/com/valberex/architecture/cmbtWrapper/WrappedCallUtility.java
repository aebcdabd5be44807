/*
 * Turns listener-style calls into Observables. The caller passes a lambda that receives a
 * listener. Each subscription runs that lambda with a new listener whose onNext forwards to the
 * emitter. In the error variant, onError also ends the stream with the CMBTError. Neither variant
 * signals completion, so a stream ends only on error or disposal.
 */
package com.valberex.architecture.cmbtWrapper;

import com.valberex.bluetooth.library.CMBTError;
import com.valberex.bluetooth.library.CMBTListener;
import com.valberex.bluetooth.library.CMBTListenerWithError;

import io.reactivex.Observable;

class WrappedCallUtility<O> {

    static class WrappedCall<T> {

        private WrappedCall() {}

        private <O> Observable<O> callAndWrapListener(WrappedFunctionFunction<O> call) {
            // Observable.create runs the call once per subscription, so two subscribers trigger
            // two separate calls.
            return Observable.create(emitter -> call.call(new CMBTListener<O>() {
                @Override
                public void onNext(O t) {
                    emitter.onNext(t);

                }
            }));
        }
    }

    static class WrappedCallWithError<T> {

        private WrappedCallWithError() {}

        private <O> Observable<O> callAndWrapListenerWithError(WrappedFunctionFunctionWithError<O> call) {
            return Observable.create(emitter -> call.call(new CMBTListenerWithError<O>() {

                @Override
                public void onNext(O t) {
                    emitter.onNext(t);
                }

                @Override
                public void onError(CMBTError cmbtError) {
                    // With RxJava's create emitter, values arriving after this error are dropped.
                    emitter.onError(cmbtError);
                }
            }));
        }

    }


    /**
     * The wrapper object holds no state, so a new one for each call behaves the same as a shared
     * one.
     */
    public static <O> Observable<O> callAndWrapListenerWithError(WrappedFunctionFunctionWithError<O> call) {
        return new WrappedCallWithError<O>().callAndWrapListenerWithError(call);
    }

    public static <O> Observable<O> callAndWrapListener(WrappedFunctionFunction<O> call) {
        return new WrappedCall<O>().callAndWrapListener(call);
    }


    public interface WrappedFunctionFunction<O> {
        void call(CMBTListener<O> listener);
    }

    public interface WrappedFunctionFunctionWithError<O> {
        void call(CMBTListenerWithError<O> listener);
    }
}
