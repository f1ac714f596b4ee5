package coroutine;

/**
 * Stand-in for Kotlin's {@code Continuation<T>}, the hidden last argument of a suspend method as
 * Java sees it. The app only names it in the word-search ApiService, which nothing implements.
 */
public interface ResumeCallback<T> {
}
