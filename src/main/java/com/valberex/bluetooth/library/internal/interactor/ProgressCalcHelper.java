/*
 * Turns update-step reports into a whole-number percentage for an install that runs in several
 * steps. Each step owns an equal share of 100. Within a step, the first 10 points of a 100-point
 * scale are padding, which rises by one for each report that carries no install progress (-1), and
 * the remaining 90 follow the reported install percentage. The function returned by calcProgress
 * keeps its own last step and padding, and it swaps the padding through a shared static field
 * while calcCurrentStepProgress runs.
 */
package com.valberex.bluetooth.library.internal.interactor;

import com.valberex.bluetooth.library.internal.system.CMBTLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ProgressCalcHelper {

    private static final double HUNDRED_PERCENT = 100;
    private static final double INCREMENT = 1d;
    private static final double PADDING_SIZE = 10d;
    private static final double installProgressRatio = 0.9d;
    /**
     * This is static; each function that calcProgress returns loads its own padding counter into
     * it while it calculates, under a lock on this class.
     */
    private static double currentPadding = 0;

    /**
     * Each call returns a new function with its own counters, so separate progress streams do not
     * share a last step or padding.
     */
    static Function<UpdateProgressInfo, ObservableSource<Integer>> calcProgress(final CMBTLogger loggerExternal) {
        return new Function<UpdateProgressInfo, ObservableSource<Integer>>() {

            // Starts at -1 so that padding before any real report counts as step 0; the first such
            // report gives 0 + 1 * singleIncrement, which is shown as 1.
            double lastCurrentUpdateStep = -1d;
            double padding = 0;

            @Override
            public ObservableSource<Integer> apply(UpdateProgressInfo updateProgressInfo) {

                // Example with 4 steps: stepSize is 25 and singleIncrement is 0.25, the share of
                // one point of in-step progress.
                double stepSize = HUNDRED_PERCENT / (double) updateProgressInfo.numberOfSteps;
                double singleIncrement = 0.01d * stepSize;
                double currentStepProgress;
                // The lock covers loading the counter, updating it and storing it back, so two
                // functions never mix their padding counters.
                synchronized (ProgressCalcHelper.class) {
                    currentPadding = padding;
                    currentStepProgress = calcCurrentStepProgress(updateProgressInfo.stepInstallProgress, loggerExternal);
                    padding = currentPadding;
                }

                double currentUpdateStep;

                if (updateProgressInfo.stepInstallProgress != -1) {
                    currentUpdateStep = updateProgressInfo.currentUpdateStep;
                    lastCurrentUpdateStep = currentUpdateStep;
                } else {
                    // A padding report is credited to the step after the last real one. For
                    // example, after step 1 of 4, padding 1 gives 2 * 25 + 1 * 0.25 = 50.25, which
                    // is shown as 51.
                    currentUpdateStep = lastCurrentUpdateStep + INCREMENT;
                }

                // Example: step 1 of 4 at 50% install gives 25 + (10 + 45) * 0.25 = 38.75, which
                // ceil turns into 39.
                double totalProgress = (currentUpdateStep * stepSize) + (currentStepProgress * singleIncrement);

                int postCeilingProgress = (int) Math.ceil(totalProgress);

                // Above 100 the function throws instead of emitting, which ends the stream with
                // that error.
                if (postCeilingProgress > HUNDRED_PERCENT) {
                    throw new RuntimeException("Progress Calc > 100");
                }

                // Just to avoid 100% early
                if (postCeilingProgress == 100 && updateProgressInfo.stepInstallProgress < 100) {
                    postCeilingProgress = 99;
                }

                return Observable.just(postCeilingProgress);
            }
        };
    }

    /**
     * Reads and updates the static currentPadding, so callers must hold the class lock. Padding
     * stops rising at 10, and a real report resets it to 0 so the next padding run starts again at
     * 1.
     */
    private static double calcCurrentStepProgress(double stepInstallProgress, final CMBTLogger loggerExternal) {

        double currentStepProgress;

        if (stepInstallProgress == -1) { // padding section

            if (currentPadding < PADDING_SIZE) {
                currentPadding = currentPadding + INCREMENT;
            }

            double tempVar = currentPadding;

            currentStepProgress = tempVar;

        } else {
            currentPadding = 0;

            currentStepProgress = PADDING_SIZE + (stepInstallProgress * installProgressRatio);
        }

        return currentStepProgress;
    }

    /**
     * Plain holder of one report; a stepInstallProgress of -1 marks a report without install
     * progress.
     */
    static class UpdateProgressInfo {
        int numberOfSteps;
        int currentUpdateStep;
        int stepInstallProgress;

        UpdateProgressInfo(int numberOfSteps, int currentUpdateStep, int stepInstallProgress) {
            this.numberOfSteps = numberOfSteps;
            this.currentUpdateStep = currentUpdateStep;
            this.stepInstallProgress = stepInstallProgress;
        }
    }
}
