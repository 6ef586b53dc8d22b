/*
 * Smooths three-component samples with an exponential low-pass filter whose weight follows the
 * observed sample rate. addSamples copies the samples into input and estimates dt from the time
 * elapsed since the first call. It derives alpha from timeConstant and dt, and blends output only
 * once more than five samples have arrived. reset restarts timing and counting but keeps output.
 */
package ru.lanriza.basecambgc32.ui.sections;

public class LowPassFilterSmoothing
{

    public LowPassFilterSmoothing()
    {
        timeConstant = 0.18F;
        alpha = 0.9F;
        dt = 0.0F;
        filter = 7F;
        timestamp = System.nanoTime();
        startTime = 0L;
        count = 0;
        output = new float[] {
            0.0F, 0.0F, 0.0F
        };
        input = new float[] {
            0.0F, 0.0F, 0.0F
        };
    }

    public float[] addSamples(float samples[])
    {
        if(startTime == 0L)
        {
            startTime = System.nanoTime();
        }
        timestamp = System.nanoTime();
        // samples must hold at most three values, or the copy into the three-element input array
        // throws.
        System.arraycopy(samples, 0, input, 0, samples.length);
        // the sample count before this call is used for the rate estimate
        dt = 1.0F / ((float)count / ((timestamp - startTime) / (float)Math.pow(10D, filter)));
        count = 1 + count;
        // Example: 10 earlier samples over 100,000,000 ns give 10 units of 10^7 ns, so dt is 1.0
        // and alpha is 0.18/1.18, about 0.15. On the first call count is 0, so dt is infinite and
        // alpha is 0, and the count guard below keeps that value out of output.
        alpha = timeConstant / (dt + timeConstant);
        if(count > 5)
        {
            for(int i = 0; i < 3; i++)
            {
                output[i] = alpha * output[i] + (1.0F - alpha) * input[i];
            }
        }
        return output;
    }

    public void reset()
    {
        startTime = 0L;
        timestamp = 0L;
        count = 0;
        dt = 0.0F;
        alpha = 0.0F;
    }

    public void setTimeConstant(float timeConstant)
    {
        this.timeConstant = timeConstant;
    }

    private float timeConstant;
    private float alpha;
    private float dt;
    private float filter;
    private long timestamp;
    private long startTime;
    private int count;
    private float output[];
    private float input[];
}
