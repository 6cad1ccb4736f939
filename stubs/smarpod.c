/*
 * STAND-IN for the SmarAct SmarPod native library "smarpod" and the hexapod behind it. Neither
 * can be had on a machine without the hardware, so this small library takes their place for the
 * tests: it exports every Smarpod_* function that cxro.common.io.SmarActSmarPodComm binds, and
 * keeps the state of a simulated hexapod.
 *
 * What it simulates: Smarpod_Open takes a model it knows (KNOWN_MODEL) and a locator of the form
 * "network:HOST:PORT" (it opens no socket); a hexapod, one per locator, keeps its state across
 * close and open. The pose is X, Y, Z in m and RX, RY, RZ in degrees. A move runs at a fixed
 * speed of its own (LINEAR_SPEED, ANGULAR_SPEED) and ends at the target; the move status reads 2
 * while it runs, 1 (holding) for the hold time the move asked for (for good at 60000 or more),
 * then 0. A move to a pose outside the travel range (LINEAR_RANGE, ANGULAR_RANGE) is refused, and
 * so is any move before Smarpod_FindReferenceMarks. Sensor and pivot mode read back what was set.
 * Functions that the library binds but nothing in it calls just answer SMARPOD_OK.
 */
#include <math.h>
#include <pthread.h>

#include "standin.h"

#define SMARPOD_OK 0
#define SMARPOD_INVALID_PARAMETER_ERROR 4
#define SMARPOD_INVALID_SYSTEM_LOCATOR_ERROR 9
#define SMARPOD_INVALID_ID_ERROR 501
#define SMARPOD_HARDWARE_MODEL_UNKNOWN_ERROR 503
#define SMARPOD_OTHER_ERROR 1
#define SMARPOD_STOPPED_ERROR 514
#define SMARPOD_NOT_REFERENCED_ERROR 550
#define SMARPOD_POSE_UNREACHABLE_ERROR 551

#define KNOWN_MODEL 10013
#define MAX_PROPERTIES 16
#define LINEAR_RANGE 0.01      /* m either side of 0 */
#define ANGULAR_RANGE 10.0     /* degrees either side of 0 */
#define LINEAR_SPEED 0.01      /* m/s */
#define ANGULAR_SPEED 10.0     /* degrees/s */
#define HOLD_FOREVER 60000

/* positionX, positionY, positionZ, rotationX, rotationY, rotationZ */
typedef struct {
    double v[6];
} Smarpod_Pose;

typedef struct {
    double pose[6];          /* where the hexapod is, or was when the running move started */
    double target[6];
    long long moveStart;     /* ms */
    long long moveEnd;       /* ms; the move runs while now < moveEnd */
    long long holdEnd;       /* ms */
    int moving;
    int holdForever;
    int stopped;             /* set by Smarpod_Stop, read by a waiting move */
    int referenced;
    int sensorMode;
    int numProperties;
    int propertyKey[MAX_PROPERTIES];
    int propertyValue[MAX_PROPERTIES];
} Hexapod;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Hexapod hexapods[MAX_SYSTEMS];  /* by device index (standin.h) */

/* Brings a running move up to date and writes the current pose to out. */
static void pose_of(Hexapod *h, double out[6]) {
    long long t = now_ms();
    if (h->moving && t >= h->moveEnd) {
        memcpy(h->pose, h->target, sizeof h->pose);
        h->moving = 0;
    }
    for (int i = 0; i < 6; i++) {
        out[i] = h->moving ? h->pose[i] + (h->target[i] - h->pose[i])
                * (double) (t - h->moveStart) / (double) (h->moveEnd - h->moveStart) : h->pose[i];
    }
}

static int move_status(Hexapod *h) {
    double p[6];
    pose_of(h, p);
    if (h->moving) return 2;                                  /* SMARPOD_MOVING */
    if (h->holdForever || now_ms() < h->holdEnd) return 1;    /* SMARPOD_HOLDING */
    return 0;                                                 /* SMARPOD_STOPPED */
}

static int reachable(const Smarpod_Pose *p) {
    for (int i = 0; i < 6; i++) {
        if (fabs(p->v[i]) > (i < 3 ? LINEAR_RANGE : ANGULAR_RANGE)) return 0;
    }
    return 1;
}

static Hexapod *hexapod(int id) {
    return device_of(id) < 0 ? NULL : &hexapods[device_of(id)];
}

/* Runs STATEMENT on hexapod h of id under the lock and answers SMARPOD_OK, or the id error. */
#define WITH_HEXAPOD(id, STATEMENT) do { \
        int st = SMARPOD_INVALID_ID_ERROR; \
        pthread_mutex_lock(&lock); \
        Hexapod *h = hexapod(id); \
        if (h != NULL) { st = SMARPOD_OK; STATEMENT; } \
        pthread_mutex_unlock(&lock); \
        return st; \
    } while (0)

int Smarpod_Open(int *id, int model, const char *locator, const char *options) {
    (void) options;
    if (model != KNOWN_MODEL) return SMARPOD_HARDWARE_MODEL_UNKNOWN_ERROR;
    if (!valid_locator(locator)) return SMARPOD_INVALID_SYSTEM_LOCATOR_ERROR;
    pthread_mutex_lock(&lock);
    int handle = open_handle(locator);
    pthread_mutex_unlock(&lock);
    if (handle < 0) return SMARPOD_OTHER_ERROR;
    *id = handle;
    return SMARPOD_OK;
}

int Smarpod_Close(int id) {
    WITH_HEXAPOD(id, handles[id] = 0);
}

int Smarpod_SetSensorMode(int id, int mode) {
    WITH_HEXAPOD(id, h->sensorMode = mode);
}

int Smarpod_GetSensorMode(int id, int *mode) {
    WITH_HEXAPOD(id, *mode = h->sensorMode);
}

/* Properties, such as the pivot mode, are kept by key. */
int Smarpod_Set_ui(int id, int key, int val) {
    WITH_HEXAPOD(id,
        int i = 0;
        while (i < h->numProperties && h->propertyKey[i] != key) i++;
        if (i == MAX_PROPERTIES) {
            st = SMARPOD_INVALID_PARAMETER_ERROR;
        } else {
            if (i == h->numProperties) h->propertyKey[h->numProperties++] = key;
            h->propertyValue[i] = val;
        });
}

int Smarpod_Get_ui(int id, int key, int *val) {
    WITH_HEXAPOD(id,
        *val = 0;
        for (int i = 0; i < h->numProperties; i++) {
            if (h->propertyKey[i] == key) *val = h->propertyValue[i];
        });
}

/* Referencing finds the marks where the hexapod stands. */
int Smarpod_FindReferenceMarks(int id) {
    WITH_HEXAPOD(id, h->referenced = 1);
}

int Smarpod_IsReferenced(int id, int *val) {
    WITH_HEXAPOD(id, *val = h->referenced);
}

int Smarpod_IsPoseReachable(int id, Smarpod_Pose *pose, int *val) {
    WITH_HEXAPOD(id, *val = reachable(pose));
}

int Smarpod_GetPose(int id, Smarpod_Pose *pose) {
    WITH_HEXAPOD(id, pose_of(h, pose->v));
}

int Smarpod_GetMoveStatus(int id, int *status) {
    WITH_HEXAPOD(id, *status = move_status(h));
}

int Smarpod_Stop(int id) {
    WITH_HEXAPOD(id,
        pose_of(h, h->pose);
        h->moving = 0;
        h->holdForever = 0;
        h->holdEnd = 0;
        h->stopped = 1);
}

static int start_move(int id, const Smarpod_Pose *pose, int holdTime) {
    WITH_HEXAPOD(id,
        if (!h->referenced) {
            st = SMARPOD_NOT_REFERENCED_ERROR;
        } else if (!reachable(pose)) {
            st = SMARPOD_POSE_UNREACHABLE_ERROR;
        } else {
            double duration = 0;
            pose_of(h, h->pose);
            for (int i = 0; i < 6; i++) {
                double d = fabs(pose->v[i] - h->pose[i]) / (i < 3 ? LINEAR_SPEED : ANGULAR_SPEED);
                if (d > duration) duration = d;
                h->target[i] = pose->v[i];
            }
            h->moveStart = now_ms();
            h->moveEnd = h->moveStart + (long long) (duration * 1000);
            h->moving = h->moveEnd > h->moveStart;
            if (!h->moving) memcpy(h->pose, h->target, sizeof h->pose);
            h->holdForever = holdTime >= HOLD_FOREVER;
            h->holdEnd = h->moveEnd + holdTime;
            h->stopped = 0;
        });
}

/* With wait set, returns once the move has ended, or SMARPOD_STOPPED_ERROR if it was stopped. */
int Smarpod_Move(int id, Smarpod_Pose *pose, int holdTime, int wait) {
    int st = start_move(id, pose, holdTime);
    int running = (st == SMARPOD_OK) && wait;
    while (running) {
        struct timespec pause = {0, 10 * 1000000};
        nanosleep(&pause, NULL);
        pthread_mutex_lock(&lock);
        Hexapod *h = hexapod(id);
        double p[6];
        if (h == NULL) {
            running = 0;
        } else if (h->stopped) {
            st = SMARPOD_STOPPED_ERROR;
            running = 0;
        } else {
            pose_of(h, p);
            running = h->moving;
        }
        pthread_mutex_unlock(&lock);
    }
    return st;
}

int Smarpod_GetStatusInfo(int code, const char **info) {
    static const struct { int code; const char *text; } texts[] = {
        {0, "ok"}, {1, "other error"}, {2, "system not initialized"}, {3, "no systems found"},
        {4, "invalid parameter"}, {5, "communication error"}, {6, "unknown property"},
        {7, "resource too old"}, {8, "feature unavailable"}, {9, "invalid system locator"},
        {10, "query buffer size error"}, {11, "communication timeout"}, {12, "driver error"},
        {500, "status code unknown"}, {501, "invalid id"}, {502, "already initialized"},
        {503, "hardware model unknown"}, {504, "wrong communication mode"},
        {505, "not initialized"}, {506, "invalid system id"}, {507, "not enough channels"},
        {508, "invalid channel"}, {509, "channel used"}, {510, "sensors disabled"},
        {511, "wrong sensor type"}, {512, "system configuration error"},
        {513, "sensor not found"}, {514, "stopped"}, {515, "busy"}, {550, "not referenced"},
        {551, "pose unreachable"}, {552, "command overridden"}, {553, "end stop reached"},
        {554, "not stopped"}, {555, "could not reference"},
    };
    *info = "unknown status code";
    for (size_t i = 0; i < sizeof texts / sizeof texts[0]; i++) {
        if (texts[i].code == code) *info = texts[i].text;
    }
    return SMARPOD_OK;
}

/* Bound by SmarActSmarPodComm, but nothing in the library reaches them. */
int Smarpod_GetDLLVersion(int *major, int *minor, int *update) { (void) major; (void) minor; (void) update; return SMARPOD_OK; }
int Smarpod_GetModels(int *list, int *size) { (void) list; (void) size; return SMARPOD_OK; }
int Smarpod_GetModelName(int model, const char **name) { (void) model; *name = ""; return SMARPOD_OK; }
int Smarpod_GetSystemLocator(int id, char *locator, int *size) { (void) id; (void) locator; (void) size; return SMARPOD_OK; }
int Smarpod_ConfigureSystem(int id) { (void) id; return SMARPOD_OK; }
int Smarpod_Set_i(int id, int key, int val) { (void) id; (void) key; (void) val; return SMARPOD_OK; }
int Smarpod_Set_d(int id, int key, double val) { (void) id; (void) key; (void) val; return SMARPOD_OK; }
int Smarpod_Get_i(int id, int key, int *val) { (void) id; (void) key; (void) val; return SMARPOD_OK; }
int Smarpod_Get_d(int id, int key, double *val) { (void) id; (void) key; (void) val; return SMARPOD_OK; }
int Smarpod_SetMaxFrequency(int id, int frequency) { (void) id; (void) frequency; return SMARPOD_OK; }
int Smarpod_GetMaxFrequency(int id, int *frequency) { (void) id; (void) frequency; return SMARPOD_OK; }
int Smarpod_SetSpeed(int id, int control, double speed) { (void) id; (void) control; (void) speed; return SMARPOD_OK; }
int Smarpod_GetSpeed(int id, int *control, double *speed) { (void) id; (void) control; (void) speed; return SMARPOD_OK; }
int Smarpod_SetAcceleration(int id, int control, double acceleration) { (void) id; (void) control; (void) acceleration; return SMARPOD_OK; }
int Smarpod_GetAcceleration(int id, int *control, double *acceleration) { (void) id; (void) control; (void) acceleration; return SMARPOD_OK; }
int Smarpod_Calibrate(int id) { (void) id; return SMARPOD_OK; }
int Smarpod_SetPivot(int id, double *pivot) { (void) id; (void) pivot; return SMARPOD_OK; }
int Smarpod_GetPivot(int id, double *pivot) { (void) id; (void) pivot; return SMARPOD_OK; }
int Smarpod_StopAndHold(int id, int holdTime) { (void) id; (void) holdTime; return SMARPOD_OK; }
