/*
 * Packs one deferred call into a Runnable. caseId chooses the action in run, and receiver and
 * payload are its two operands, cast inside each case to the types that action needs. All three
 * fields are final and set at construction, so the task can be handed to an executor or handler
 * and run later. A caseId paired with operands of other types fails with ClassCastException when
 * run. Ids 0 through 27 each have their own case, and any other id takes the default branch.
 */
package app.common;

import android.app.Activity;
import android.app.job.JobParameters;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.LoadBundleTask;
import com.google.firebase.firestore.OnProgressListener;
import com.google.firebase.firestore.auth.User;
import com.google.firebase.firestore.bundle.BundleMetadata;
import com.google.firebase.firestore.core.ActivityScope;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.local.LocalStore;
import com.google.firebase.firestore.remote.ConnectivityMonitor;
import com.google.firebase.firestore.remote.RemoteStore;
import com.google.firebase.firestore.util.AsyncQueue;
import com.google.firebase.firestore.util.BackgroundQueue;
import com.google.firebase.firestore.util.ExponentialBackoff;
import com.google.firebase.messaging.ImageDownload;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public final class LibraryDispatchRunnable implements Runnable {
  /**
   * Selects the branch in run; it is not range-checked, so an unknown value runs the default case.
   */
  public final int caseId;
  public final Object receiver;
  public final Object payload;

  public LibraryDispatchRunnable(int caseId, Object receiver, Object payload) {
    this.caseId = caseId;
    this.receiver = receiver;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (this.caseId) {
      case 0:
        Logger logger = LoggedProcessor.logger;
        ((LoggedProcessor) this.receiver).process((ProcessItem) this.payload);
        return;
      case 1:
        {
          LocationUpdates.UpdateTask updateTask = (LocationUpdates.UpdateTask) this.receiver;
          List<Location> locations = (List<Location>) this.payload;
          // Read once into a local, so the null check and the call use the same registration; when
          // it is null, nothing is delivered.
          LocationUpdates.Registration registration = updateTask.registration;
          if (registration != null) {
            registration.listener.onLocationChanged(locations);
          }
          return;
        }
      case 2:
        {
          LocationUpdates.UpdateTask updateTask = (LocationUpdates.UpdateTask) this.receiver;
          Location location = (Location) this.payload;
          LocationUpdates.Registration registration = updateTask.registration;
          if (registration != null) {
            registration.listener.onLocationChanged(location);
          }
          return;
        }
      case 3:
        TransportStreams.StreamState stream = (TransportStreams.StreamState) this.receiver;
        ArrayList headers = (ArrayList) this.payload;
        // Every step runs under stream.lock, so other code that synchronizes on that lock never
        // sees the headers written without the flow-control registration and state update that
        // follow.
        synchronized (stream.lock) {
          stream.frameWriter.writeHeaders(true, stream.streamId, headers);
          // When keepOpen is false, the stream is reset with CANCEL right after its headers are
          // written.
          if (!stream.keepOpen) {
            stream.frameWriter.writeReset(stream.streamId, ResetCode.CANCEL);
          }
          stream.flowControl.register(stream.streamId, true);
          // If the stream was already cancelled, it is closed with CANCELLED and left with no
          // pending work; otherwise it gets a PendingStart, is marked started and made ready.
          if (stream.cancelled) {
            stream.pendingWork = null;
            stream.close(CallStatus.CANCELLED);
          } else {
            stream.pendingWork = new PendingStart(stream);
            stream.started = true;
            stream.markReady(true);
          }
        }
        return;
      case 4:
        ActivityScope.a((FragmentActivity) this.receiver, (Runnable) this.payload);
        return;
      case 5:
        ActivityScope.b((Activity) this.receiver, (Runnable) this.payload);
        return;
      case 6:
        AsyncQueue.e((AsyncQueue) this.receiver, (AsyncQueue.TimerId) this.payload);
        return;
      case 7:
        BackgroundQueue.a((BackgroundQueue) this.receiver, (Runnable) this.payload);
        return;
      case 8:
        Runnable runnable = (Runnable) this.payload;
        // The thread's current name is saved so it can be put back after the runnable finishes.
        Thread currentThread = Thread.currentThread();
        String name = currentThread.getName();
        boolean renamed = ThreadNames.trySetName((String) ((NameSupplier) this.receiver).get(), currentThread);
        try {
          runnable.run();
          return;
        } finally {
          if (renamed) {
            ThreadNames.trySetName(name, currentThread);
          }
        }
      case 9:
        int i = androidx.fragment.app.f.g;
        TransitionHelper.computeBounds((Rect) this.payload, (View) this.receiver);
        return;
      case 10:
        SerialExecutor executor = (SerialExecutor) this.receiver;
        Runnable next = (Runnable) this.payload;
        // When offer returns false the queue has not accepted the runnable, and this is reported
        // as an IllegalStateException instead of dropping the task silently.
        if (executor.queue.offer(next)) {
          executor.scheduleNext();
          return;
        }
        throw new IllegalStateException("cannot enqueue any more runnables");
      case 11:
        ExponentialBackoff.a((ExponentialBackoff) this.receiver, (Runnable) this.payload);
        return;
      case 12:
        ((ResultDispatch.Delivery) this.receiver).consumer.accept((ArrayList) this.payload);
        return;
      case 13:
        FirebaseFirestore.a((FirebaseFirestore) this.receiver, (TaskCompletionSource) this.payload);
        return;
      case 14:
        FirestoreClient.s((FirestoreClient) this.receiver, (TaskCompletionSource) this.payload);
        return;
      case 15:
        FirestoreClient.u((FirestoreClient) this.receiver, (User) this.payload);
        return;
      case 16:
        FirestoreClient.q((List) this.payload, (FirestoreClient) this.receiver);
        return;
      case 17:
        StrictModeReporter reporter = StrictModeReporter.INSTANCE;
        String source = (String) this.receiver;
        PolicyViolation violation = (PolicyViolation) this.payload;
        NullChecks.checkParameter(violation, "$violation");
        // Logs the violation with its source and then rethrows it; since run declares no checked
        // exceptions, PolicyViolation must be unchecked, and the throw reaches whatever runs this
        // task.
        Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + source, violation);
        throw violation;
      case 18:
        ImageDownload.a((ImageDownload) this.receiver, (TaskCompletionSource) this.payload);
        return;
      case 19:
        JobInfoSchedulerService jobService = (JobInfoSchedulerService) this.receiver;
        JobParameters jobParameters = (JobParameters) this.payload;
        int i2 = JobInfoSchedulerService.j;
        // false tells the JobService that the job is done and needs no rescheduling.
        jobService.jobFinished(jobParameters, false);
        return;
      case 20:
        LoadBundleTask.a((LoadBundleTask) this.receiver, (OnProgressListener) this.payload);
        return;
      case 21:
        com.evveza.proplus.LoadingHelper.applyBlurredBackground((com.evveza.proplus.LoadingHelper) this.receiver, (Bitmap) this.payload);
        return;
      case 22:
        LocalStore.h((LocalStore) this.receiver, (BundleMetadata) this.payload);
        return;
      case 23:
        LocalStore.q((LocalStore) this.receiver, (StoreRecord) this.payload);
        return;
      case 24:
        ((LocationConsumer) this.receiver).accept((Location) this.payload);
        return;
      case 25:
        HandlerTask.runWith((HandlerTask) this.receiver, (Handler) this.payload);
        return;
      case 26:
        RemoteStore.a((RemoteStore) this.receiver, (ConnectivityMonitor.NetworkStatus) this.payload);
        return;
      case 27:
        ((FontLoader.FontCallback) this.receiver).onFontRetrieved((Typeface) this.payload);
        return;
      default:
        // Every caseId outside 0 to 27 lands here: after a non-null check on the listener, the
        // update goes to the listener's consumer.
        StateListeners.Listener listener = (StateListeners.Listener) this.receiver;
        NullChecks.checkParameter(listener, "this$0");
        StateUpdate update = (StateUpdate) this.payload;
        listener.consumer.accept(update);
        return;
    }
  }

  /**
   * Builds the case 9 task directly, with the view as receiver and the rect as payload for
   * TransitionHelper.computeBounds.
   */
  public LibraryDispatchRunnable(TransitionHelper helper, View view, Rect rect) {
    caseId = 9;
    receiver = view;
    payload = rect;
  }
}
