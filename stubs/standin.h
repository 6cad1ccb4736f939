/*
 * Shared by the native stand-ins stubs/mcscontrol.c and stubs/smarpod.c: the clock, the locator
 * form they take ("network:HOST:PORT"; they open no socket), and their table of simulated devices,
 * one per locator, with the handles open on them. The caller holds its lock around the tables.
 */
#include <string.h>
#include <time.h>

#define MAX_SYSTEMS 32
#define LOCATOR_SIZE 256

static char locators[MAX_SYSTEMS][LOCATOR_SIZE];  /* of each device, in the order first opened */
static int numDevices = 0;
static int handles[MAX_SYSTEMS];                  /* device index + 1 of each handle; 0 if closed */

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* "network:HOST:PORT" with a non-empty host and a numeric port. */
static int valid_locator(const char *locator) {
    if (locator == NULL || strncmp(locator, "network:", 8) != 0) return 0;
    const char *host = locator + 8;
    const char *colon = strrchr(host, ':');
    if (colon == NULL || colon == host || colon[1] == '\0') return 0;
    for (const char *p = colon + 1; *p; p++) {
        if (*p < '0' || *p > '9') return 0;
    }
    return strlen(locator) < LOCATOR_SIZE;
}

/* Opens a handle on the device of that locator, added on its first open; -1 when all are taken. */
static int open_handle(const char *locator) {
    int d = 0;
    while (d < numDevices && strcmp(locators[d], locator) != 0) d++;
    if (d == numDevices) {
        if (numDevices == MAX_SYSTEMS) return -1;
        strcpy(locators[numDevices++], locator);
    }
    for (int h = 0; h < MAX_SYSTEMS; h++) {
        if (handles[h] == 0) {
            handles[h] = d + 1;
            return h;
        }
    }
    return -1;
}

/* The device index of an open handle, or -1. */
static int device_of(int handle) {
    return (handle >= 0 && handle < MAX_SYSTEMS) ? handles[handle] - 1 : -1;
}
