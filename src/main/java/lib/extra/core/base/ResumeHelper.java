/*
 * Declares a single callback, resume, for work deferred until resuming.
 */
package lib.extra.core.base;

/**
 * Work that a screen hands on to be run again when it resumes.
 */
public interface ResumeHelper {
    void resume();
}
