package android.arch.lifecycle;

/** Stand-in: the lifecycle package is not served; support-fragment, loaded by Glide, links this name. */
public interface LifecycleOwner {
}
