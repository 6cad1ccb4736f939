/*
 * STAND-IN for the SmarAct MCS "mcscontrol" native library and the MCS controller behind it.
 * Neither can be had on a machine without the hardware, so this small library takes their place
 * for the tests and the example: it exports every SA_* function that
 * cxro.common.io.SmarActMcsComm binds, and keeps the state of a simulated controller.
 *
 * What it simulates: SA_OpenSystem takes "network:HOST:PORT" (and opens no socket); a controller,
 * one per locator, has NUM_CHANNELS channels that keep their state across close and open. Each
 * channel has one position (nm on a linear channel, 1/1000000 degree on a rotary one, read back
 * as angle and revolution). A goto ends at its target: at once when the closed-loop speed is 0,
 * otherwise at that speed (status 4 while it runs). After a move the channel holds (status 3) for
 * the hold time the move asked for, for good at 60000 or more, then reads stopped (status 0).
 * A reference search marks the physical position known; SA_SetPosition_S redefines the position;
 * SA_Stop_S stops where the channel is, and so does a sensor calibration. Set values read back
 * what was set. Functions that the library binds but nothing calls just answer SA_OK.
 */
#include <pthread.h>
#include <stdlib.h>

#include "standin.h"

#define SA_OK 0
#define SA_TOO_MANY_SYSTEMS_ERROR 4
#define SA_INVALID_SYSTEM_INDEX_ERROR 5
#define SA_INVALID_CHANNEL_INDEX_ERROR 6
#define SA_INVALID_SYSTEM_LOCATOR_ERROR 21

#define NUM_CHANNELS 3
#define REVOLUTION 360000000LL
#define HOLD_FOREVER 60000

typedef struct {
    long long position;      /* where the channel is, or was when the running move started */
    long long target;
    long long moveStart;     /* ms */
    long long moveEnd;       /* ms; the move runs while now < moveEnd */
    long long holdEnd;       /* ms; the channel holds while now < holdEnd */
    int moving;
    int holdForever;
    int known;
    int speed;
    int acceleration;
    int safeDirection;
    int sensorType;
    int scaleOffset;
    int scaleInverted;
} Channel;

typedef struct {
    int sensorMode;
    Channel ch[NUM_CHANNELS];
} Controller;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Controller controllers[MAX_SYSTEMS];  /* by device index (standin.h) */

/* Brings a running move up to date: finished moves land on their target and start holding. */
static long long position_of(Channel *c) {
    if (c->moving) {
        long long t = now_ms();
        if (t >= c->moveEnd) {
            c->position = c->target;
            c->moving = 0;
        } else {
            return c->position + (long long) ((double) (c->target - c->position)
                    * (t - c->moveStart) / (c->moveEnd - c->moveStart));
        }
    }
    return c->position;
}

static int status_of(Channel *c) {
    position_of(c);
    if (c->moving) return 4;                                   /* SA_TARGET_STATUS */
    if (c->holdForever || now_ms() < c->holdEnd) return 3;     /* SA_HOLDING_STATUS */
    return 0;                                                  /* SA_STOPPED_STATUS */
}

static void start_move(Channel *c, long long target, int holdTime) {
    long long t = now_ms();
    long long from = position_of(c);
    long long dist = llabs(target - from);
    c->position = from;
    c->target = target;
    c->moveStart = t;
    c->moveEnd = t;
    if (c->speed > 0 && dist > 0) {
        c->moveEnd = t + (long long) ((double) dist * 1000 / c->speed);
        c->moving = 1;
    } else {
        c->position = target;
        c->moving = 0;
    }
    c->holdForever = holdTime >= HOLD_FOREVER;
    c->holdEnd = c->moveEnd + holdTime;
}

/* Looks up an open system and one of its channels; the lock must be held. */
static int channel(int si, int ch, Channel **c) {
    if (device_of(si) < 0) return SA_INVALID_SYSTEM_INDEX_ERROR;
    if (ch < 0 || ch >= NUM_CHANNELS) return SA_INVALID_CHANNEL_INDEX_ERROR;
    *c = &controllers[device_of(si)].ch[ch];
    return SA_OK;
}

/* Runs STATEMENT on channel c of (si, ch) under the lock and answers the lookup status. */
#define WITH_CHANNEL(si, ch, STATEMENT) do { \
        Channel *c; \
        pthread_mutex_lock(&lock); \
        int st = channel(si, ch, &c); \
        if (st == SA_OK) { STATEMENT; } \
        pthread_mutex_unlock(&lock); \
        return st; \
    } while (0)

int SA_OpenSystem(int *si, const char *locator, const char *options) {
    (void) options;
    if (!valid_locator(locator)) return SA_INVALID_SYSTEM_LOCATOR_ERROR;
    pthread_mutex_lock(&lock);
    int handle = open_handle(locator);
    pthread_mutex_unlock(&lock);
    if (handle < 0) return SA_TOO_MANY_SYSTEMS_ERROR;
    *si = handle;
    return SA_OK;
}

int SA_CloseSystem(int si) {
    WITH_CHANNEL(si, 0, handles[si] = 0);
}

int SA_GetNumberOfChannels(int si, int *count) {
    WITH_CHANNEL(si, 0, *count = NUM_CHANNELS);
}

int SA_SetSensorEnabled_S(int si, int enabled) {
    WITH_CHANNEL(si, 0, controllers[device_of(si)].sensorMode = enabled);
}

int SA_GetSensorEnabled_S(int si, int *enabled) {
    WITH_CHANNEL(si, 0, *enabled = controllers[device_of(si)].sensorMode);
}

int SA_SetClosedLoopMoveSpeed_S(int si, int ch, int speed) {
    WITH_CHANNEL(si, ch, c->speed = speed);
}

int SA_GetClosedLoopMoveSpeed_S(int si, int ch, int *speed) {
    WITH_CHANNEL(si, ch, *speed = c->speed);
}

int SA_SetClosedLoopMoveAcceleration_S(int si, int ch, int acceleration) {
    WITH_CHANNEL(si, ch, c->acceleration = acceleration);
}

int SA_GetClosedLoopMoveAcceleration_S(int si, int ch, int *acceleration) {
    WITH_CHANNEL(si, ch, *acceleration = c->acceleration);
}

int SA_SetSafeDirection_S(int si, int ch, int safeDirection) {
    WITH_CHANNEL(si, ch, c->safeDirection = safeDirection);
}

int SA_GetSafeDirection_S(int si, int ch, int *safeDirection) {
    WITH_CHANNEL(si, ch, *safeDirection = c->safeDirection);
}

int SA_SetSensorType_S(int si, int ch, int type) {
    WITH_CHANNEL(si, ch, c->sensorType = type);
}

int SA_GetSensorType_S(int si, int ch, int *type) {
    WITH_CHANNEL(si, ch, *type = c->sensorType);
}

int SA_SetScale_S(int si, int ch, int offset, int inverted) {
    WITH_CHANNEL(si, ch, c->scaleOffset = offset; c->scaleInverted = inverted);
}

int SA_GetScale_S(int si, int ch, int *offset, int *inverted) {
    WITH_CHANNEL(si, ch, *offset = c->scaleOffset; *inverted = c->scaleInverted);
}

int SA_SetPosition_S(int si, int ch, int pos) {
    WITH_CHANNEL(si, ch, c->moving = 0; c->position = pos);
}

int SA_GetPosition_S(int si, int ch, int *position) {
    WITH_CHANNEL(si, ch, *position = (int) position_of(c));
}

/* The angle within one revolution, [0, 360000000), and the signed revolution. */
int SA_GetAngle_S(int si, int ch, int *angleA, int *angleR) {
    WITH_CHANNEL(si, ch,
        long long p = position_of(c);
        long long r = p / REVOLUTION - (p % REVOLUTION < 0 ? 1 : 0);
        *angleR = (int) r;
        *angleA = (int) (p - r * REVOLUTION));
}

int SA_GetPhysicalPositionKnown_S(int si, int ch, int *known) {
    WITH_CHANNEL(si, ch, *known = c->known);
}

int SA_GetStatus_S(int si, int ch, int *status) {
    WITH_CHANNEL(si, ch, *status = status_of(c));
}

/* The reference mark is found where the channel stands; autoZero makes that position 0. */
int SA_FindReferenceMark_S(int si, int ch, int direction, int holdTime, int autoZero) {
    (void) direction;
    WITH_CHANNEL(si, ch,
        c->known = 1;
        start_move(c, position_of(c), holdTime);
        if (autoZero) c->position = 0);
}

int SA_GotoPositionAbsolute_S(int si, int ch, int position, int holdTime) {
    WITH_CHANNEL(si, ch, start_move(c, position, holdTime));
}

int SA_GotoPositionRelative_S(int si, int ch, int diff, int holdTime) {
    WITH_CHANNEL(si, ch, start_move(c, position_of(c) + diff, holdTime));
}

int SA_GotoAngleAbsolute_S(int si, int ch, int angleA, int angleR, int holdTime) {
    WITH_CHANNEL(si, ch, start_move(c, angleR * REVOLUTION + angleA, holdTime));
}

int SA_GotoAngleRelative_S(int si, int ch, int angleDiffA, int angleDiffR, int holdTime) {
    WITH_CHANNEL(si, ch, start_move(c, position_of(c) + angleDiffR * REVOLUTION + angleDiffA, holdTime));
}

/* Open-loop steps: one step is taken as one position unit, done at once. */
int SA_StepMove_S(int si, int ch, int steps, int amplitude, int frequency) {
    (void) amplitude; (void) frequency;
    WITH_CHANNEL(si, ch, c->moving = 0; c->position = position_of(c) + steps; c->holdForever = 0; c->holdEnd = 0);
}

int SA_Stop_S(int si, int ch) {
    WITH_CHANNEL(si, ch, c->position = position_of(c); c->moving = 0; c->holdForever = 0; c->holdEnd = 0);
}

/* A sensor calibration ends what the channel was doing, as a stop does. */
int SA_CalibrateSensor_S(int si, int ch) {
    return SA_Stop_S(si, ch);
}

int SA_GetStatusInfo(int status, const char **info) {
    static const struct { int code; const char *text; } texts[] = {
        {0, "ok"}, {1, "initialization error"}, {2, "not initialized"},
        {3, "no systems found"}, {4, "too many systems"}, {5, "invalid system index"},
        {6, "invalid channel index"}, {7, "transmit error"}, {8, "write error"},
        {9, "invalid parameter"}, {10, "read error"}, {12, "internal error"},
        {13, "wrong mode"}, {14, "protocol error"}, {15, "timeout"},
        {17, "id list too small"}, {18, "system already added"}, {19, "wrong channel type"},
        {20, "canceled"}, {21, "invalid system locator"}, {22, "input buffer overflow"},
        {23, "query buffer size error"}, {24, "driver error"}, {129, "no sensor present"},
        {130, "amplitude too low"}, {131, "amplitude too high"}, {132, "frequency too low"},
        {133, "frequency too high"}, {135, "scan target too high"}, {136, "scan speed too low"},
        {137, "scan speed too high"}, {140, "sensor disabled"}, {141, "command overridden"},
        {142, "end stop reached"}, {143, "wrong sensor type"}, {144, "could not find reference"},
        {145, "wrong end effector type"}, {146, "movement locked"}, {147, "range limit reached"},
        {148, "physical position unknown"}, {149, "output buffer overflow"},
        {150, "command not processable"}, {151, "waiting for trigger"},
        {152, "command not triggerable"}, {153, "command queue full"},
        {154, "invalid component"}, {155, "invalid sub component"}, {156, "invalid property"},
        {157, "permission denied"}, {240, "unknown command"}, {255, "other error"},
    };
    *info = "unknown status code";
    for (size_t i = 0; i < sizeof texts / sizeof texts[0]; i++) {
        if (texts[i].code == status) *info = texts[i].text;
    }
    return SA_OK;
}

/* Bound by SmarActMcsComm, but nothing in the library reaches them. */
void SA_DSV(int system, int *major, int *minor) { (void) system; (void) major; (void) minor; }
int SA_EPK(int component, int subComponent, int property) {
    return (component << 24) | (subComponent << 16) | property;
}
int SA_ESV(int component, int value) { return (component << 24) | value; }
int SA_FindSystems(const char *options, char *locators, int *size) { (void) options; (void) locators; (void) size; return SA_OK; }
int SA_GetSystemLocator(int si, char *locator, int *size) { (void) si; (void) locator; (void) size; return SA_OK; }
int SA_GetChannelType(int si, int ch, int *type) { (void) si; (void) ch; (void) type; return SA_OK; }
int SA_GetDLLVersion(int *version) { (void) version; return SA_OK; }
int SA_SetHCMEnabled(int si, int mode) { (void) si; (void) mode; return SA_OK; }
int SA_GetAngleLimit_S(int si, int ch, int *la, int *lr, int *ua, int *ur) { (void) si; (void) ch; (void) la; (void) lr; (void) ua; (void) ur; return SA_OK; }
int SA_GetChannelProperty_S(int si, int ch, int key, int *value) { (void) si; (void) ch; (void) key; (void) value; return SA_OK; }
int SA_GetEndEffectorType_S(int si, int ch, int *type, int *p1, int *p2) { (void) si; (void) ch; (void) type; (void) p1; (void) p2; return SA_OK; }
int SA_GetPositionLimit_S(int si, int ch, int *lower, int *upper) { (void) si; (void) ch; (void) lower; (void) upper; return SA_OK; }
int SA_SetAccumulateRelativePositions_S(int si, int ch, int enable) { (void) si; (void) ch; (void) enable; return SA_OK; }
int SA_SetAngleLimit_S(int si, int ch, int la, int lr, int ua, int ur) { (void) si; (void) ch; (void) la; (void) lr; (void) ua; (void) ur; return SA_OK; }
int SA_SetChannelProperty_S(int si, int ch, int key, int value) { (void) si; (void) ch; (void) key; (void) value; return SA_OK; }
int SA_SetClosedLoopMaxFrequency_S(int si, int ch, int frequency) { (void) si; (void) ch; (void) frequency; return SA_OK; }
int SA_SetEndEffectorType_S(int si, int ch, int type, int p1, int p2) { (void) si; (void) ch; (void) type; (void) p1; (void) p2; return SA_OK; }
int SA_SetPositionLimit_S(int si, int ch, int lower, int upper) { (void) si; (void) ch; (void) lower; (void) upper; return SA_OK; }
int SA_SetStepWhileScan_S(int si, int ch, int mode) { (void) si; (void) ch; (void) mode; return SA_OK; }
int SA_SetZeroForce_S(int si, int ch) { (void) si; (void) ch; return SA_OK; }
int SA_GotoGripperForceAbsolute_S(int si, int ch, int force, int holdTime, int autoZero) { (void) si; (void) ch; (void) force; (void) holdTime; (void) autoZero; return SA_OK; }
int SA_GotoGripperOpeningAbsolute_S(int si, int ch, int opening, int holdTime) { (void) si; (void) ch; (void) opening; (void) holdTime; return SA_OK; }
int SA_GotoGripperOpeningRelative_S(int si, int ch, int diff, int holdTime) { (void) si; (void) ch; (void) diff; (void) holdTime; return SA_OK; }
int SA_ScanMoveAbsolute_S(int si, int ch, int target, int speed) { (void) si; (void) ch; (void) target; (void) speed; return SA_OK; }
int SA_ScanMoveRelative_S(int si, int ch, int diff, int speed) { (void) si; (void) ch; (void) diff; (void) speed; return SA_OK; }
int SA_GetForce_S(int si, int ch, int *force) { (void) si; (void) ch; (void) force; return SA_OK; }
int SA_GetGripperOpening_S(int si, int ch, int *opening) { (void) si; (void) ch; (void) opening; return SA_OK; }
int SA_GetVoltageLevel_S(int si, int ch, int *level) { (void) si; (void) ch; (void) level; return SA_OK; }
