/*
 * Stand-in for the app's native ffmpeg library "export": VideoaudioConvert.export(String...)
 * takes an ffmpeg command line ("ffmpeg", then its arguments) and runs it with the machine's
 * ffmpeg, returning ffmpeg's exit status (-1 when it could not be run).
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL
Java_meldavo_audiocutter_mediaconvertercutter_VideoaudioConvert_export(JNIEnv *env, jclass cls, jobjectArray command)
{
    jsize count = (*env)->GetArrayLength(env, command);
    char **argv = calloc(count + 1, sizeof(char *));
    for (jsize i = 0; i < count; i++) {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, command, i);
        argv[i] = (char *) (*env)->GetStringUTFChars(env, arg, NULL);
    }

    int status = -1;
    pid_t pid = fork();
    if (pid == 0) {
        /* ffmpeg reads keys from stdin; give it none, so the JVM's input is left alone */
        int devnull = open("/dev/null", O_RDONLY);
        dup2(devnull, STDIN_FILENO);
        execvp(argv[0], argv);
        _exit(127);
    }
    if (pid > 0 && waitpid(pid, &status, 0) == pid) {
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    } else {
        status = -1;
    }

    for (jsize i = 0; i < count; i++) {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, command, i);
        (*env)->ReleaseStringUTFChars(env, arg, argv[i]);
    }
    free(argv);
    return status;
}
