/*
 * Runs a static print job queue. addJob appends a Pending item holding a byte buffer, a printer
 * definition and an optional device. The loop thread started by Initialize sleeps 500 ms between
 * passes; each pass drops Finished items, reports their outcome, and starts at most one Pending
 * item whose print channel is Free. A channel is the pair of connection kind and printer address:
 * starting an item marks it Busy, and the handler for the printer kind (internal, serial, raw or
 * LPR network, Bluetooth) later frees it and marks the item Finished. Raw network and Bluetooth
 * handlers can claim further Pending items for the same channel and send them over the open
 * connection. Every write to an item's state is made while holding the mQueueItems lock, which the
 * loop, the network threads and the device callbacks share.
 */
package com.zenvatix.siobase.components.devices;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.compliant.api.drawerDevice;
import com.zenvatix.compliant.api.notificationDevice;
import com.zenvatix.compliant.api.printerDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothConnection;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class gsDeviceQManager {

    static private String TAG = gsDeviceQManager.class.getName();
    /**
     * Holds each queued item until the loop removes it after it is Finished. The list object is
     * also the lock that guards item states and the scan for the next item, so code that reads or
     * changes mItemState must synchronize on it.
     */
    static ArrayList<QueueItem> mQueueItems = new ArrayList<QueueItem>();
    /**
     * The single loop thread. Null means it has not been started or has been finalized, which is
     * how Initialize avoids starting a second loop.
     */
    private static Thread executionThread = null;

    /**
     * Only Kitchen changes behaviour here: SetPrintChannelState fires a device notification for
     * kitchen items each time their channel state is set.
     */
    public enum QueueItemDocumentKind {Unknown, Ticket, Kitchen}

    /**
     * Creates the item in the Pending state and appends it under the queue lock. Nothing is sent
     * here; the loop picks the item up on a later pass once its channel is Free. The callback
     * given here is stored directly, and the returned item lets the caller attach a
     * QueueItemListener.
     */
    public static QueueItem addJob(byte[] buffer, CustomPrinterEngine.PrinterDefinition printerinfo, gsBaseDevice device, QueueItemDocumentKind kind, QueueItemCallback itemcallback) {
        QueueItem item = new QueueItem();
        item.mBufferToPrint = buffer;
        item.mPrinterInfo = printerinfo;
        item.mDevice = device;
        item.mDocumentKind = kind;
        item.mQueueItemCallback = itemcallback;

        synchronized (mQueueItems) {
            mQueueItems.add(item);
        }

        return item;
    }

    /**
     * Starts the loop thread only when none is held, so later calls do nothing until Finalize
     * clears the field.
     */
    public static void Initialize(){
        if(executionThread == null) {
            executionThread = new Thread(new cQueuePrintManagerBackground());
            executionThread.setPriority(Thread.NORM_PRIORITY);
            executionThread.start();
            Log.v(TAG, "Queue initialized successfully");
        }
    }

    /**
     * Interrupts the loop, which exits after its current pass because it checks the interrupted
     * flag and sets it again when interrupted during its sleep. Jobs already running on their own
     * threads or devices are not stopped. Queued items stay in the list, so a later Initialize
     * resumes them.
     */
    public static void Finalize(){
        if(executionThread != null)
            executionThread.interrupt();
        executionThread = null;
    }

    /**
     * Finds the channel for a connection kind and address by linear search and creates it in the
     * Free state when it is absent. It therefore never returns null, and the same pair always
     * yields the same object. PrintChannelItem does not override equals, so callers that compare
     * channels with equals are comparing these shared instances. Channels are never removed. The
     * lock here is mPrintChannelItems, separate from the queue lock.
     */
    private static PrintChannelItem GetPrintChannel(pEnum.DeviceConnectionKindEnum deviceConnectionKind, String deviceConnectionPort) {
        PrintChannelItem PCItem=null;

        synchronized (mPrintChannelItems) {
            for (PrintChannelItem item : mPrintChannelItems) {
                if ((item.mDeviceConnectionKind == deviceConnectionKind) && (pBasics.isEquals(item.mDeviceConnectionPort, deviceConnectionPort))) {
                    PCItem = item;
                    break;
                }
            }

            if (PCItem == null) {
                PCItem = new PrintChannelItem();
                PCItem.mDeviceConnectionKind = deviceConnectionKind;
                PCItem.mDeviceConnectionPort = deviceConnectionPort;
                PCItem.mDeviceConnectionState = PrintChannelState.Free;
                mPrintChannelItems.add(PCItem);
            }
        }
        return PCItem;
    }

    /**
     * Derives the channel key from the printer kind. Internal, Casio and any kind not listed, None
     * included, share the Internal channel; Network and Bluetooth map directly. The key uses
     * printerAddress only, so two network printers at one address on ports 9100 and 515 share a
     * channel and cannot print at the same time. Returns null only for a null item.
     */
    private static PrintChannelItem GetPrintChannel(QueueItem qItem) {
        PrintChannelItem item = null;

        if (qItem != null) {
            pEnum.DeviceConnectionKindEnum DCK;
            switch (qItem.mPrinterInfo.printerKind) {
                default:
                    DCK = pEnum.DeviceConnectionKindEnum.Internal;
                    break;
                case Internal:
                case Casio:
                    DCK = pEnum.DeviceConnectionKindEnum.Internal;
                    break;
                case Serial:
                    // A serial printer with a device attached takes that device's connection kind,
                    // so its channel can differ from that of a deviceless serial printer at the
                    // same address.
                    if (qItem.mDevice == null)
                        DCK = pEnum.DeviceConnectionKindEnum.Serial;
                    else
                        DCK = qItem.mDevice.getConnectionKind();
                    break;
                case Network:
                    DCK = pEnum.DeviceConnectionKindEnum.Network;
                    break;
                case Bluetooth:
                    DCK = pEnum.DeviceConnectionKindEnum.Bluetooth;
                    break;
            }

            item = GetPrintChannel(DCK, qItem.mPrinterInfo.printerAddress);

        }

        return item;
    }

    /**
     * Both overloads keyed by kind and address create the channel if it does not exist yet, so
     * reading the state of an unknown channel returns Free.
     */
    private static PrintChannelState GetPrintChannelState(pEnum.DeviceConnectionKindEnum deviceConnectionKind, String deviceConnectionPort) {
        return GetPrintChannel(deviceConnectionKind, deviceConnectionPort).mDeviceConnectionState;
    }

    private static void SetPrintChannelState(pEnum.DeviceConnectionKindEnum deviceConnectionKind, String deviceConnectionPort, PrintChannelState channelState) {
        GetPrintChannel(deviceConnectionKind, deviceConnectionPort).mDeviceConnectionState = channelState;
    }

    /**
     * A null item maps to no channel and is reported Busy, which keeps the loop from starting it.
     */
    private static PrintChannelState GetPrintChannelState(QueueItem qItem) {
        PrintChannelItem PCI =GetPrintChannel(qItem);
        return (PCI != null)? PCI.mDeviceConnectionState: PrintChannelState.Busy;
    }

    /**
     * The kitchen notification fires on every call, not only when freeing. A kitchen job therefore
     * triggers it when the loop marks its channel Busy and again when its handler frees the
     * channel.
     */
    private static void SetPrintChannelState(QueueItem qItem, PrintChannelState channelState) {
        PrintChannelItem PCI = GetPrintChannel(qItem);
        if (PCI != null) {
            PCI.mDeviceConnectionState = channelState;
        }

        //If is a kitchen printer show a notification
        if(qItem.mDocumentKind == QueueItemDocumentKind.Kitchen)
            new notificationDevice().activateAndDeactivate(pCompliant.getDeviceIdentifier(), 4000L);
    }


    /**
     * One print job. Its state moves from Pending to Processing to Finished. mError, when a
     * network thread sets it, decides whether the loop reports onRunError or onFinished after the
     * item leaves the list.
     */
    public static class QueueItem {
        private QueueItemListener mQueueItemListener;
        private QueueItemCallback mQueueItemCallback;

        public QueueItemDocumentKind mDocumentKind = QueueItemDocumentKind.Unknown;
        public QueueItemStateEnum mItemState = QueueItemStateEnum.Pending;
        /**
         * Optional device. For Serial it decides the channel kind, and for Internal and Casio
         * printers its class picks the action.
         */
        public gsBaseDevice mDevice;
        public CustomPrinterEngine.PrinterDefinition mPrinterInfo;
        public byte[] mBufferToPrint;
        private Exception mError;

        public void setQueueItemListener(QueueItemListener listener) {
            mQueueItemListener = listener;
        }

        public void setQueueItemCallback(QueueItemCallback listener) {
            mQueueItemCallback = listener;
        }

    }

    /**
     * Busy from the moment the loop starts an item on the channel until that item's handler frees
     * it.
     */
    public enum PrintChannelState {Busy, Free}

    /**
     * Pending until the loop or a chaining handler claims it, Processing while it is being sent,
     * and Finished once its handler is done. Finished items are removed on the next loop pass.
     */
    private enum QueueItemStateEnum {Pending, Processing, Finished}

    public interface QueueItemCallback {
        boolean onGetManualSend(QueueItem item);

        /**
         * Called on the main thread for a serial item that has a device. In that path the queue
         * does not send the buffer itself, and the item completes through the device's close
         * events.
         */
        void onReadyToSend(QueueItem item);

        /**
         * Called from the loop after an item leaves the queue with an error, before any listener
         * is called.
         */
        void onRunError(QueueItem item, Exception e);
    }

    public interface QueueItemListener {
        /**
         * Called from the loop thread after a Finished item is removed: onFinished when it has no
         * error, onRunError otherwise.
         */
        void onFinished(QueueItem item);

        void onRunError(QueueItem item, Exception e);
    }

    /**
     * One entry per connection kind and address, created on first lookup and kept for the life of
     * the process. GetPrintChannel guards it with its own lock.
     */
    static private ArrayList<PrintChannelItem> mPrintChannelItems = new ArrayList<PrintChannelItem>();

    private static class PrintChannelItem {
        public pEnum.DeviceConnectionKindEnum mDeviceConnectionKind;
        public String mDeviceConnectionPort;
        public PrintChannelState mDeviceConnectionState;
    }

    /**
     * Sends raw bytes over TCP on its own thread so the loop is not blocked. The channel stays
     * Busy for the whole connection because only the finally block frees it.
     */
    public static class NetworkPrintThread implements Runnable {

        private QueueItem ItemToProcess;

        public NetworkPrintThread(QueueItem item){
            ItemToProcess = item;
        }

        @Override
        public void run() {

            Socket sock = null;
            DataOutputStream outToServer;

            try {
                // Resolving the address or connecting can throw. The error is then stored on the
                // item and reported by the loop.
                InetAddress socket_address = InetAddress.getByName(ItemToProcess.mPrinterInfo.printerAddress);
                sock = new Socket(socket_address, ItemToProcess.mPrinterInfo.port);
                outToServer = new DataOutputStream(sock.getOutputStream());

                boolean ONEMOREPASS = true;
                // Each pass sends one item, then claims the next Pending item on the same channel
                // and reuses the open socket, so a burst of jobs for one printer needs one
                // connection. The channel key holds the address but not the port, so only raw items
                // for the port of the first one are chained.
                while (ONEMOREPASS) {
                    // The whole buffer goes out in one write; runLegacy is the variant that splits
                    // it into blocks.
                    outToServer.write(ItemToProcess.mBufferToPrint);
                    outToServer.flush();
                    ONEMOREPASS = false;
                    //Now, looking for the next item
                    //Ended process the item
                    synchronized (mQueueItems) {
                        // Marking this item Finished and claiming the next one happen under one
                        // lock, so the loop cannot start the claimed item at the same time. The
                        // loop would also skip it because it is no longer Pending.
                        ItemToProcess.mItemState = QueueItemStateEnum.Finished;
                        for (QueueItem QI : mQueueItems) {
                            //If it goes to the same channel and port, raw, then continue with it
                            if ((QI.mItemState == QueueItemStateEnum.Pending) && (gsDeviceQManager.GetPrintChannel(ItemToProcess).equals(gsDeviceQManager.GetPrintChannel(QI))) && (QI.mPrinterInfo.port == ItemToProcess.mPrinterInfo.port) && !QI.mPrinterInfo.isLpr) {
                                QI.mItemState = QueueItemStateEnum.Processing;
                                ItemToProcess = QI;
                                ONEMOREPASS = true;
                                break;
                            }
                        }
                    }
                }

                outToServer.close();

            } catch (Exception ex) {
                // On failure the error goes to the item being sent at that moment. Items already
                // sent earlier in the chain keep no error.
                ex.printStackTrace();
                ItemToProcess.mError = ex;
            } finally {
                if (sock != null) {
                    try {
                        sock.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The channel is freed through the current item, which after chaining is the last
                // one sent and maps to the same channel as the first. The item is marked Finished
                // even on error, so the loop removes it and reports mError.
                synchronized (mQueueItems) {
                    SetPrintChannelState(ItemToProcess, PrintChannelState.Free);
                }
                synchronized (mQueueItems) {
                    ItemToProcess.mItemState = QueueItemStateEnum.Finished;
                }

            }

        }

        /**
         * Uses the same chaining as run, but sends each buffer in 1024-byte blocks with a 50 ms
         * pause after each block. A 2500-byte buffer gives 2500/1024 = 2, so blocks 0 to 2 are
         * sent with sizes 1024, 1024 and 452. A 2048-byte buffer also makes three passes, and the
         * last one writes an empty block.
         */
        public void runLegacy() {

            Socket sock = null;
            DataOutputStream outToServer;

            //Approximate size to send per block
            int MAX_SEND_SIZE=1024;
            int BLOQ_MAX = MAX_SEND_SIZE;

            try {
                InetAddress socket_address = InetAddress.getByName(ItemToProcess.mPrinterInfo.printerAddress);
                sock = new Socket(socket_address, ItemToProcess.mPrinterInfo.port);
                outToServer = new DataOutputStream(sock.getOutputStream());

                boolean ONEMOREPASS = true;
                while (ONEMOREPASS) {

                    int bloq = 0;
                    int ss = 0;

                    for (bloq = 0; bloq <= ItemToProcess.mBufferToPrint.length / BLOQ_MAX; bloq++) {
                        // Offsets use the literal 1024, so blocks line up only while BLOQ_MAX is
                        // also 1024.
                        ss = ItemToProcess.mBufferToPrint.length - bloq * 1024;
                        if (ss > BLOQ_MAX) ss = BLOQ_MAX;
                        byte[] BTdes = new byte[ss];

                        for (int i = 0; i < ss; i++) {
                            BTdes[i] = ItemToProcess.mBufferToPrint[bloq * 1024 + i];
                        }

                        sock.getOutputStream().write(BTdes, 0, BTdes.length);
                        sock.getOutputStream().flush();

                        // An interrupt during the pause is logged and sending continues.
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                    }

                    ONEMOREPASS = false;
                    //Now, looking for the next item
                    //Ended process the item
                    synchronized (mQueueItems) {
                        ItemToProcess.mItemState = QueueItemStateEnum.Finished;
                        for (QueueItem QI : mQueueItems) {
                            //If it goes to the same channel and port, raw, then continue with it
                            if ((QI.mItemState == QueueItemStateEnum.Pending) && (gsDeviceQManager.GetPrintChannel(ItemToProcess).equals(gsDeviceQManager.GetPrintChannel(QI))) && (QI.mPrinterInfo.port == ItemToProcess.mPrinterInfo.port) && !QI.mPrinterInfo.isLpr) {
                                QI.mItemState = QueueItemStateEnum.Processing;
                                ItemToProcess = QI;
                                ONEMOREPASS = true;
                                break;
                            }
                        }
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                ItemToProcess.mError = ex;
            } finally {
                if (sock != null) {
                    try {
                        sock.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                synchronized (mQueueItems) {
                    SetPrintChannelState(ItemToProcess, PrintChannelState.Free);
                }
                synchronized (mQueueItems) {
                    ItemToProcess.mItemState = QueueItemStateEnum.Finished;
                }

            }

        }
    }

    /**
     * Sends one job per connection using the LPD protocol. A receive-job command names the queue;
     * then a control file and a data file are each announced by a subcommand with their byte count
     * and name, and each is followed by one zero byte. This thread does not chain other items. The
     * fixed job number 1 gives every job the file names cfA1 and dfA1 followed by the printer
     * address.
     */
    public static class NetworkPrintLprThread implements Runnable {

        private QueueItem ItemToProcess;

        public NetworkPrintLprThread(QueueItem item){
            ItemToProcess = item;
        }

        @Override
        public void run() {

            String hostName = ItemToProcess.mPrinterInfo.printerAddress;
            String userName = "SIODROID";
            String strJobNumber = "1";
            String documentName = "Generic Document";
            String printerName = ItemToProcess.mPrinterInfo.queueName;
            // printRaw is fixed true, so the control file always carries the o line.
            boolean printRaw = true;

            InputStream sIn;
            OutputStream sOut;

            String controlFile;
            byte[] buffer;


            Socket socketLpr = null;

            try {
                socketLpr = new Socket(InetAddress.getByName(ItemToProcess.mPrinterInfo.printerAddress), ItemToProcess.mPrinterInfo.port);

                //Init connection
                socketLpr.setSoTimeout(30000);

                sOut = socketLpr.getOutputStream();
                sIn = socketLpr.getInputStream();

                // 1. send connect printer command
                controlFile = "";
                // The \002 byte followed by the queue name opens a job on that queue.
                sOut.write(("\002" + printerName + "\n").getBytes());
                sOut.flush();
                acknowledge(sIn, "lpr Failed to open printer");

                // 2. Configure the job
                controlFile += "H" + hostName + "\n";
                controlFile += "P" + userName + "\n";
                controlFile += (printRaw ? "o" : "p") + "dfA" + strJobNumber + hostName + "\n";
                controlFile += "UdfA" + strJobNumber + hostName + "\n";
                controlFile += "N" + documentName + "\n";

                // 3. Send the control file
                sOut.write(("\002" + controlFile.length() + " cfA" + strJobNumber + hostName + "\n").getBytes());
                acknowledge(sIn, "lpr Failed to send control header");

                buffer = controlFile.getBytes();
                sOut.write(buffer);
                // getBytes returned a new array, so overwriting its first byte with zero and
                // writing that one byte sends the terminating zero without changing controlFile.
                buffer[0] = 0;
                sOut.write(buffer, 0, 1);

                sOut.flush();
                acknowledge(sIn, "jLpr Failed to send control file");

                // The \003 byte announces the data file with its length in bytes; the data
                // follows, then one zero byte.
                sOut.write(("\003" + ItemToProcess.mBufferToPrint.length + " dfA" + strJobNumber + hostName + "\n").getBytes());
                sOut.flush();
                acknowledge(sIn, "jLpr Failed to send print file command");

                sOut.write(ItemToProcess.mBufferToPrint, 0, ItemToProcess.mBufferToPrint.length);
                sOut.write(0);
                sOut.flush();
                acknowledge(sIn, "jLpr Failed to send print file");

            } catch (Exception ex) {
                // As with raw network jobs, a failure is stored on the item, and the finally block
                // still frees the channel and finishes the item.
                ex.printStackTrace();
                ItemToProcess.mError = ex;
            } finally {

                if (socketLpr != null) {
                    try {
                        socketLpr.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                synchronized (mQueueItems) {
                    SetPrintChannelState(ItemToProcess, PrintChannelState.Free);
                }
                synchronized (mQueueItems) {
                    ItemToProcess.mItemState = QueueItemStateEnum.Finished;
                }
            }

        }

        // Only logs the step; the printer's answer is not read
        private void acknowledge(InputStream sIn, String message) {
            Log.e("", message);
        }

    }

    /**
     * Loop body of the queue thread started by Initialize; it also reports finished items to their
     * callbacks and listeners.
     */
    public static class cQueuePrintManagerBackground implements Runnable {

        /**
         * Mutable box for the item, so the anonymous callbacks in ProcessItem, which can only
         * capture final locals, can read it and replace it.
         */
        private class ItemHolder {
            public QueueItem item;
        }

        public void run() {

            // Prepares a Looper for this thread, which Android requires before code on the thread
            // creates a Handler without naming a looper.
            Looper.prepare();

            while(!Thread.currentThread().isInterrupted()) {

                QueueItem ItemToProcess=null;

                // Finished items are collected under the lock but reported outside it, so listener
                // code does not hold up print threads waiting on mQueueItems.
                ArrayList<QueueItem> FINISHED = new ArrayList<QueueItem>();
                synchronized (mQueueItems) {
                    // At most one item starts per pass, and passes are 500 ms apart. Finished
                    // items leave the list here and their listener is told after the scan.
                    for (QueueItem QI : mQueueItems)
                        if (QI.mItemState == QueueItemStateEnum.Finished)
                            FINISHED.add(QI);
                    mQueueItems.removeAll(FINISHED);
                    int pendingItemsCount = mQueueItems.size();

                    // The scan follows list order, so among items on Free channels the earliest
                    // added starts first.
                    if (pendingItemsCount > 0)
                        for (QueueItem QI : mQueueItems) {
                            // The channel and the item are claimed in one locked step, so a second
                            // Pending job for the same channel waits. If jobs A and B both target
                            // one network printer, the pass that starts A marks the channel Busy
                            // and B stays Pending. Then either A's thread chains B, or a later
                            // pass starts B once the channel is Free.
                            if ((QI.mItemState == QueueItemStateEnum.Pending) && (gsDeviceQManager.GetPrintChannelState(QI) == PrintChannelState.Free)) {
                                gsDeviceQManager.SetPrintChannelState(QI, PrintChannelState.Busy);
                                QI.mItemState = QueueItemStateEnum.Processing;
                                ItemToProcess = QI;
                                break;
                            }
                        }
                }

                for (QueueItem QI : FINISHED) {
                    // The error callback runs before the listener, and both can run for the same
                    // failed item.
                    if ((QI.mError != null) && (QI.mQueueItemCallback != null))
                        QI.mQueueItemCallback.onRunError(QI, QI.mError);
                    if (QI.mQueueItemListener != null) {
                        if (QI.mError == null)
                            QI.mQueueItemListener.onFinished(QI);
                        else
                            QI.mQueueItemListener.onRunError(QI, QI.mError);
                    }
                }

                if(ItemToProcess != null) {
                    // ProcessItem runs on this thread. Internal, Casio and serial-without-callback
                    // jobs send synchronously here and delay the next pass, while network jobs get
                    // their own thread.
                    ProcessItem(ItemToProcess);
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    // sleep clears the interrupted flag when it throws, so the flag is set again
                    // for the loop condition to see and end the loop.
                    Thread.currentThread().interrupt();
                }

            }

        }

        /**
         * Dispatches on printer kind. A handler completes a job by freeing its channel and marking
         * the item Finished. Until the channel is freed, no other job for it starts; until the
         * item is Finished, it stays in the queue and its listener is not told.
         */
        private void ProcessItem(QueueItem mItem){
            final ItemHolder holder = new ItemHolder();
            holder.item = mItem;

            Log.v(TAG, "ProcessItems -> NEW JOB RUNNING SO FAR");

            switch (holder.item.mPrinterInfo.printerKind) {
                // Nothing is sent; the item completes immediately.
                case None:
                    synchronized (mQueueItems) {
                        SetPrintChannelState(holder.item, PrintChannelState.Free);
                    }
                    synchronized (mQueueItems) {
                        holder.item.mItemState = QueueItemStateEnum.Finished;
                    }
                    break;
                // A printer device prints the buffer, a drawer device opens the drawer and ignores
                // the buffer, and any other device sends nothing. The item then completes here,
                // synchronously.
                case Internal:
                case Casio:
                    if (holder.item.mDevice instanceof gsDevicePRT)
                        new printerDevice().print(pCompliant.getDeviceIdentifier(), holder.item.mBufferToPrint);

                    if (holder.item.mDevice instanceof gsDeviceDRA)
                        new drawerDevice(pCompliant.getDeviceIdentifier()).openDrawer(cComponentsCommon.context);

                    synchronized (mQueueItems) {
                        SetPrintChannelState(holder.item, PrintChannelState.Free);
                    }
                    synchronized (mQueueItems) {
                        holder.item.mItemState = QueueItemStateEnum.Finished;
                    }
                    break;
                // With a callback, registering the close listener and calling onReadyToSend are
                // posted to the main thread, and the queue does not send the buffer. Without a
                // callback, the buffer is sent from this thread. Either way completion comes from
                // the device's close events.
                case Serial:

                    if(holder.item.mDevice != null) {

                        if(holder.item.mQueueItemCallback != null) {

                            Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {

                                    holder.item.mDevice.setOnClosedEventListener(new gsBaseDevice.OnClosedEventListener() {

                                        @Override
                                        public void onClosed() {
                                            // The item finishes at once, but its channel is freed
                                            // two seconds later on a Timer thread. The next job
                                            // for the same serial channel therefore starts at
                                            // least two seconds after the close. The timer cancels
                                            // itself after its single run, which ends its thread.
                                            synchronized (mQueueItems) {
                                                Timer TT = new Timer();
                                                TT.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        SetPrintChannelState(holder.item, PrintChannelState.Free);
                                                        TT.cancel();
                                                    }
                                                }, 2 * 1000);
                                            }
                                            synchronized (mQueueItems) {
                                                holder.item.mItemState = QueueItemStateEnum.Finished;
                                            }
                                        }

                                        @Override
                                    public boolean mustClose(){
                                        synchronized (mQueueItems) {
                                            holder.item.mItemState = QueueItemStateEnum.Finished;
                                        }
                                        return true;
                                    }

                                    });

                                    holder.item.mQueueItemCallback.onReadyToSend(holder.item);
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                        else {

                            // Same close handling as the callback path. It is registered before
                            // SendText so that events from this send reach it.
                            holder.item.mDevice.setOnClosedEventListener(new gsBaseDevice.OnClosedEventListener() {

                                @Override
                                public void onClosed() {
                                    synchronized (mQueueItems) {
                                        Timer TT = new Timer();
                                        TT.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                SetPrintChannelState(holder.item, PrintChannelState.Free);
                                                TT.cancel();
                                            }
                                        }, 2 * 1000);
                                    }
                                    synchronized (mQueueItems) {
                                        holder.item.mItemState = QueueItemStateEnum.Finished;
                                    }
                                }

                                @Override
                                public boolean mustClose(){
                                    synchronized (mQueueItems) {
                                        holder.item.mItemState = QueueItemStateEnum.Finished;
                                    }
                                    return true;
                                }

                            });

                            // SendText runs on the loop thread.
                            Log.d("QANAGER", "Sending NEW JOB of " + holder.item.mBufferToPrint.length + " bytes.");
                            holder.item.mDevice.SendText(holder.item.mBufferToPrint);

                        }

                    }
                    break;
                case Network:
                    // Raw and LPR jobs each get a new thread. The loop returns at once, and the
                    // channel stays Busy until that thread's finally block runs.
                    if (!holder.item.mPrinterInfo.isLpr) {
                        Thread cThread = new Thread(new NetworkPrintThread(holder.item));
                        cThread.start();
                    } else {
                        Thread cThread = new Thread(new NetworkPrintLprThread(holder.item));
                        cThread.start();
                    }
                    break;
                case Bluetooth:

                    Log.d("Print engine.","Sending to bluetooth address " + holder.item.mPrinterInfo.printerAddress);
                    if(holder.item.mDevice != null) {

                        // BluetoothPort.Setup receives the address, the first buffer and the
                        // callbacks. MustClose either returns the buffer of the next Pending item
                        // on the same channel after swapping holder.item to it, or returns null
                        // when none is waiting. Unlike raw network chaining, it checks no port or
                        // LPR flag. SocketClosed then frees the channel and finishes whichever
                        // item holder.item last held.
                        BluetoothPort.Setup(holder.item.mPrinterInfo.printerAddress, holder.item.mBufferToPrint, BluetoothPort.BlueMode.write, new BluetoothConnection.OnBluetoothReceiveInfo() {

                                    @Override
                                    public void StreamsSet(InputStream mmInStream, OutputStream mmOutStream) {

                                    }

                                    @Override
                                    public void ReceivedInfo(byte[] received, int receivedlength) {

                                    }

                                    @Override
                                    public void SocketClosed() {
                                        Log.i("QManager", "Bluetooth port now is free");
                                        synchronized (mQueueItems) {
                                            SetPrintChannelState(holder.item, PrintChannelState.Free);
                                        }
                                        synchronized (mQueueItems) {
                                            holder.item.mItemState = QueueItemStateEnum.Finished;
                                        }
                                    }

                                    @Override
                                    public byte[] MustClose() {
                                        synchronized (mQueueItems) {
                                            holder.item.mItemState = QueueItemStateEnum.Finished;

                                            for (QueueItem QI : mQueueItems) {
                                                if ((QI.mItemState == QueueItemStateEnum.Pending) && (gsDeviceQManager.GetPrintChannel(holder.item).equals(gsDeviceQManager.GetPrintChannel(QI)))) {
                                                    // Setting Processing under the lock stops the loop
                                                    // from also starting this item, and the channel
                                                    // stays Busy because only SocketClosed frees it.
                                                    QI.mItemState = QueueItemStateEnum.Processing;
                                                    holder.item = QI;
                                                    //Must send the full buffer
                                                    return holder.item.mBufferToPrint;
                                                }
                                            }
                                            return null;
                                        }
                                    }
                                }
                                , holder.item.mDevice.getIsBluetooth21AndUp()
                                , null);

                    } else {

                        BluetoothPort.Setup(holder.item.mPrinterInfo.printerAddress, holder.item.mBufferToPrint, BluetoothPort.BlueMode.write, new BluetoothConnection.OnBluetoothReceiveInfo() {

                                    @Override
                                    public void StreamsSet(InputStream mmInStream, OutputStream mmOutStream) {

                                    }

                                    @Override
                                    public void ReceivedInfo(byte[] received, int receivedlength) {

                                    }

                                    @Override
                                    public void SocketClosed() {
                                        Log.i("QManager", "Bluetooth port now is free");
                                        synchronized (mQueueItems) {
                                            SetPrintChannelState(holder.item, PrintChannelState.Free);
                                        }
                                        synchronized (mQueueItems) {
                                            holder.item.mItemState = QueueItemStateEnum.Finished;
                                        }
                                    }

                                    @Override
                                    public byte[] MustClose() {
                                        synchronized (mQueueItems) {
                                            holder.item.mItemState = QueueItemStateEnum.Finished;

                                            for (QueueItem QI : mQueueItems) {
                                                if ((QI.mItemState == QueueItemStateEnum.Pending) && (gsDeviceQManager.GetPrintChannel(holder.item).equals(gsDeviceQManager.GetPrintChannel(QI)))) {
                                                    QI.mItemState = QueueItemStateEnum.Processing;
                                                    holder.item = QI;
                                                    //Must send the full buffer
                                                    return holder.item.mBufferToPrint;
                                                }
                                            }
                                            return null;
                                        }
                                    }
                                }
                                , true, null);

                    }
                    break;
                default:
                    break;
            }

        }
    }


}
