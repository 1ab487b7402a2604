/*
 * Averages the last N speed samples (5 by default) in a ring buffer and counts only the nonzero
 * ones.
 */
package mp3.revolution.app.feedback;

public class SpeedMeter {
    private int[] samples;
    private int nextIndex;

    public SpeedMeter() {
        this(5);
    }

    public SpeedMeter(int size) {
        this.samples = new int[size];
        this.nextIndex = 0;
    }

    public int getAverage() {
        int total = 0;
        int validSamples = 0;

        for (int current : samples) {
            if (current != 0) {
                total += current;
                validSamples++;
            }
        }

        // Zero slots are skipped, so unfilled slots do not drag the average down: samples 100,
        // 200, 0, 0, 0 give 150, and all zeros give 0.
        return (validSamples > 0 ? total / validSamples : total);
    }

    public void addSample(int sample) {
        // Once size samples have been added, each new one overwrites the oldest.
        samples[nextIndex] = sample;

        nextIndex++;
        if (nextIndex >= samples.length) {
            nextIndex = 0;
        }
    }
}
