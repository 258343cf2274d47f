package link.enjoy.global.base;

/**
 * Result of an optional module's start-up (handed to EnjoyGame).
 */
public interface InitCallback<T> {
}
