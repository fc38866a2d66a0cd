/*
 * Measures download bandwidth with a producer thread and a consumer thread that share a
 * BlockQueue. The producer starts one FileGetter download thread per URL and queues it. The
 * consumer takes each getter, waits for it to end, sums its byte counts into a FlieInfo and
 * reports progress. StartSpeedTest blocks until both threads finish, then turns total bytes and
 * elapsed time into megabits per second; exit sets stop flags on both threads and on FileGetter.
 */
package my.yes.devicemanager.middleControl;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import my.yes.devicemanager.data.FlieInfo;
import my.yes.devicemanager.util.BlockQueue;
import my.yes.devicemanager.util.FileGetter;

public class DownLoadSpeed {
    public List<String> files;
    public SpeedTestProgress listener;
    public long startTime;
    /**
     * Per-file totals, appended by the consumer and read by StartSpeedTest only after the consumer
     * thread has ended.
     */
    public List<FlieInfo> finished;

    private Productor prod_thread = null;
    private Consumer cons_thread = null;


    public DownLoadSpeed(List<String> files, SpeedTestProgress listener) {
        this.files = files;
        this.listener = listener;
        this.finished = new ArrayList<FlieInfo>();
    }

    /**
     * The producer is also interrupted so that a blocked put can end; the static FileGetter flag
     * reaches every getter at once.
     */
    public void exit() {
        if (prod_thread != null) {
            prod_thread.setExitFlag(true);
            prod_thread.interrupt();
        }
        FileGetter.setExitFlag(true);
        if (cons_thread != null)
            cons_thread.setExitFlag(true);
    }



    public String StartSpeedTest() throws InterruptedException {

        // A queue built with size 10 is handed to both threads.
        BlockQueue queue = new BlockQueue(10);
        //在构造某个线程的时候，记得给它一个queue
        startTime = System.currentTimeMillis();//给开始时间瞬间时刻，方便计算时间

        prod_thread = new Productor(queue, files, startTime);
        cons_thread = new Consumer(queue, files);

        prod_thread.start();
        cons_thread.start();
        // Polls with 100 ms joins, so the calling thread is held until the producer and then the
        // consumer have ended.
        while (prod_thread.isAlive()) {
            prod_thread.join(100);
            Log.e("speedtest","prod_thread isAlive");
        }

        while (cons_thread.isAlive()) {
            cons_thread.join(100);
            Log.e("speedtest","cons_thread isAlive");
        }
        long currentTime = System.currentTimeMillis();
        Log.e("speedtest","CurrentTime:" +currentTime);
        Log.e("speedtest","StartTime:"+startTime);

        Log.e("speedtest","Calculate Total DownLoad Rescourse Size: "+ CalaulateSum(finished));
        Log.e("speedtest","Calculate Total DownLoad Rescourse Time: "+(System.currentTimeMillis() - startTime));

        // Bytes times 8 gives bits; dividing by seconds and then by 1024 twice gives Mbit/s.
        // Example: 2,621,440 bytes in 4,000 ms is 20,971,520 bits / 4 s / 1,048,576 = 5, printed
        // as "5", since "#.##" keeps at most two decimals.
        long sum = CalaulateSum(finished) * 8;
        double time = (double)((System.currentTimeMillis() - startTime));
        double bandwidth = sum / (time / 1000 ) / 1024 / 1024;
        return new DecimalFormat("#.##").format(bandwidth);
    }

    //make productor to create thread
    public class Productor extends Thread {
        BlockQueue q;
        List<String> files;
        long start;
        volatile boolean isExit;

        public Productor(BlockQueue q, List<String> files, long start) {
            this.q = q;
            this.files = files;
            this.start = start;
            this.isExit = false;
        }

        public void setExitFlag(boolean flag) {
            this.isExit = flag;
        }

        @Override
        public void run() {
            Log.e("speedtest", "Productor onStart");
            //send each file to threads
            FileGetter.setExitFlag(false);

            int i = 0;
            while (i < files.size()) {
                if(isExit) {
                    return;
                }
                // Each getter starts downloading before it is queued, so downloads run at the same
                // time while the consumer waits on them one by one.
                FileGetter getter = new FileGetter(files.get(i), start, i);
                getter.start();
                //每創建一個線程就立即放入到隊列中
                synchronized (q) {
                    Log.e("speedtest", "Productor: put " + i + " thread into queue");
                    try {
                        // The index advances even if put is interrupted, so that file is skipped
                        // rather than retried.
                        q.put(getter);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }i++;
                }
            }
        }
    }

    //create thread to receive data from productor
    public class Consumer extends Thread {
        BlockQueue q;
        List<String> files;
        volatile boolean isExit;

        public Consumer(BlockQueue q, List<String> files) {
            this.q = q;
            this.files = files;
            isExit = false;
        }

        public void setExitFlag(boolean flag) {
            this.isExit = flag;
        }


        @Override
        public void run() {
            Log.e("speedtest", "Consumer onStart");

            //統計總共下載的資源大小
            //在consumer中將進度傳遞給UI
            while (finished.size() < files.size()) {
                if(isExit) {
                    return;
                }
                //在consumer中將進度傳遞給UI
                listener.publishProgress(finished.size());
                Log.e("speedtest", "Consumer: finished =" + finished.size() + "files =" + files.size());

                //同時拿走一個線程
                synchronized (q) {
                    FileGetter threadobject = null;
                    try {
                        threadobject = (FileGetter) q.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("speedtest", "Consumer: get a thread object from queue"+threadobject.image);

                    //如果threadobject isAlive就繼續join
                    while (threadobject.isAlive()) {
                        if (isExit) {
                            return;
                        } else {
                            try {
                                threadobject.join(100);
                                Log.e("speedtest", "the " + threadobject.index + " thread is isAlive");
                            } catch (Exception e) {
                                Log.e("speedtest", "Consumer" + e.toString());
                            }
                        }
                    }
                    //join後看一下是否真的下載完成
                    Log.e("speedtest", "the " + threadobject.index + " thread is die");
                    //在判斷是否完成的時候看一下
                    FlieInfo fileInfo = new FlieInfo(CalaulatefileSize(threadobject.fileInfo.result));
                    finished.add(fileInfo);//將統計後的新對象存入容器

                    for (int i = 0; i < threadobject.fileInfo.result.size(); i++) {
                        Log.e("speedtest", "The " + threadobject.index + "Rescourse size:"+ String.valueOf(threadobject.fileInfo.result.get(i)));
                    }
                }
            }
        }
    }

    /**
     * Adds the integers into a long, so the total can pass Integer.MAX_VALUE; for example, [1000,
     * 2048] gives 3048.
     */
    private long CalaulatefileSize(List<Integer> data) {
        long sum = 0;
        for (int i = 0; i < data.size(); i++) {
            sum = sum + data.get(i);
        }
        return sum;
    }

    private long CalaulateSum(List<FlieInfo> data) {
        long sum = 0;
        for (int i = 0; i < data.size(); i++) {
            sum = sum + data.get(i).total_result;
        }
        return sum;
    }
    /**
     * Receives the number of files finished so far; it is called on the consumer thread before
     * each wait, not on the UI thread.
     */
    public interface SpeedTestProgress {
        void publishProgress(int progress);
    }






}
