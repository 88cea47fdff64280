/*
 * The camera's answers (included by JniAPI.c after its generated tables): a native through which
 * the app asks an open device or channel for something is answered, after the native has returned,
 * from the stand-in's own thread (attached to the JVM, as the SDK answers on its threads), through
 * every callback the app registered for the native's command (sdk_cmd_table, derived from the
 * app's code by gen_JniAPI.py), on the device object or on the channel object the app set with
 * nativeSetChannelObj. The answer is E_BC_RSP_OK, or E_BC_RSP_INVALID from a closed device.
 *
 * What an answer carries: the camera keeps the arguments of the last call of each set native per
 * device and channel; a get-callback's parameter takes the value of the set argument that
 * sdk_rules (matched by name at generation, or gen_camera.EXTRA_RULES) gives for it, converted to
 * the parameter's type; a value never set is plain: 0, false, "", an empty array. A few parameters
 * tell what the camera is (sdk_roles): its name and model (bc.sdk.device.name/model.<uid>, else the
 * name it was added under and ""), the opened state of a live or playback stream, its disk, its
 * recordings, what it reports unset where it is not plain (gen_camera.FACTS '=': e.g. its record
 * schedule, motion all week); a week schedule never set is otherwise 7 * 24 hours of 0.
 *
 * Generated tables this file reads:
 *   sdk_cmd_table[]  one entry a native that is answered: its command, the index of its channel
 *                    argument (-1: none) and its arguments' types (two characters each);
 *   sdk_rules[]      get-callback parameter <- set native argument;
 *   sdk_roles[]      get-callback parameter -> "cmd", "rsp" or a fact ("name", "model", "openState").
 */

#define SDK_MAX_STORED 1024
#define SDK_MAX_ARGS 48

typedef struct {
    int used;
    jint handle;
    jint channel;        /* -1: the device */
    int native;          /* index in sdk_cmd_table */
    unsigned long seq;
    int n;
    jvalue v[SDK_MAX_ARGS];  /* objects: global refs */
} sdk_stored;

typedef struct sdk_job {
    int native;          /* index in sdk_cmd_table, or -1 with cmdName set */
    const char *cmdName;
    jint handle;
    jint channel;
    jint result;
    int kind;            /* SDK_JOB_* */
    jvalue extra[4];
    jint echo;           /* what the answer names back (sdk_echo_args): a command index, a preset id */
    jobject callerDone;  /* posted on the caller's own looper thread, or NULL */
    struct sdk_job *next;
} sdk_job;

enum { SDK_JOB_COMMAND, SDK_JOB_ABILITY, SDK_JOB_SEARCH };

static sdk_stored sdk_store_slots[SDK_MAX_STORED];
static unsigned long sdk_seq = 0;
static JavaVM *sdk_vm = NULL;
static pthread_t sdk_thread;
static int sdk_thread_started = 0;
static pthread_mutex_t sdk_queue_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t sdk_queue_cond = PTHREAD_COND_INITIALIZER;
static sdk_job *sdk_queue_head = NULL, *sdk_queue_tail = NULL;
static int sdk_busy = 0;
static jint sdk_answer_echo = 0;   /* the echo of the job being answered (the stand-in's thread) */

static int sdk_device_property(JNIEnv *env, jint handle, const char *what, char *out, size_t size);
static int sdk_own_value(JNIEnv *env, jint handle, const char *role, const char *sig, jvalue *v);

/* ---- the value of a command's name (BC_CMD_E), read from the app once ---- */

static jint sdk_cmd_value(JNIEnv *env, const char *name) {
    static struct { const char *name; jint value; } cache[256];
    static int count = 0;
    for (int i = 0; i < count; i++) {
        if (strcmp(cache[i].name, name) == 0) return cache[i].value;
    }
    int found;
    jint v = sdk_enum_value(env, CMD_CLASS, name, -100000, &found);
    if (found && count < 256) {
        cache[count].name = name;
        cache[count].value = v;
        count++;
    }
    return v;
}

/* ---- keeping what was set ---- */

static void sdk_free_stored(JNIEnv *env, sdk_stored *s) {
    const char *types = sdk_cmd_table[s->native].types;
    for (int i = 0; i < s->n; i++) {
        char t0 = types[2 * i];
        if ((t0 == 'T' || t0 == '[' || t0 == 'O') && s->v[i].l != NULL) (*env)->DeleteGlobalRef(env, s->v[i].l);
    }
    s->used = 0;
}

/* A copy of a Java array the app handed in (it may change its own afterwards). */
static jobject sdk_copy_array(JNIEnv *env, jobject a, char elem) {
    if (a == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, (jarray) a);
    jobject c = NULL;
    switch (elem) {
        case 'I': { jint *b = malloc(sizeof(jint) * (n + 1)); (*env)->GetIntArrayRegion(env, a, 0, n, b); c = (*env)->NewIntArray(env, n); (*env)->SetIntArrayRegion(env, c, 0, n, b); free(b); break; }
        case 'J': { jlong *b = malloc(sizeof(jlong) * (n + 1)); (*env)->GetLongArrayRegion(env, a, 0, n, b); c = (*env)->NewLongArray(env, n); (*env)->SetLongArrayRegion(env, c, 0, n, b); free(b); break; }
        case 'B': { jbyte *b = malloc(n + 1); (*env)->GetByteArrayRegion(env, a, 0, n, b); c = (*env)->NewByteArray(env, n); (*env)->SetByteArrayRegion(env, c, 0, n, b); free(b); break; }
        case 'Z': { jboolean *b = malloc(n + 1); (*env)->GetBooleanArrayRegion(env, a, 0, n, b); c = (*env)->NewBooleanArray(env, n); (*env)->SetBooleanArrayRegion(env, c, 0, n, b); free(b); break; }
        default: return (*env)->NewLocalRef(env, a);
    }
    return c;
}

/* Keeps the arguments of a set native for the device (and channel). */
static void sdk_store(JNIEnv *env, int native, jint handle, jint channel, int n, jvalue *args) {
    const char *types = sdk_cmd_table[native].types;
    pthread_mutex_lock(&sdk_lock);
    sdk_stored *slot = NULL, *oldest = NULL;
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == handle && s->channel == channel && s->native == native) { slot = s; break; }
        if (!s->used && slot == NULL) oldest = oldest != NULL && !oldest->used ? oldest : s;
    }
    if (slot != NULL) sdk_free_stored(env, slot);
    else slot = oldest != NULL ? oldest : &sdk_store_slots[0];
    if (slot->used) sdk_free_stored(env, slot);
    slot->used = 1;
    slot->handle = handle;
    slot->channel = channel;
    slot->native = native;
    slot->seq = ++sdk_seq;
    slot->n = n > SDK_MAX_ARGS ? SDK_MAX_ARGS : n;
    for (int i = 0; i < slot->n; i++) {
        char t0 = types[2 * i], t1 = types[2 * i + 1];
        slot->v[i] = args[i];
        if (t0 == 'T' || t0 == 'O') {
            slot->v[i].l = args[i].l != NULL ? (*env)->NewGlobalRef(env, args[i].l) : NULL;
        } else if (t0 == '[') {
            jobject c = sdk_copy_array(env, args[i].l, t1);
            slot->v[i].l = c != NULL ? (*env)->NewGlobalRef(env, c) : NULL;
            if (c != NULL) (*env)->DeleteLocalRef(env, c);
        }
    }
    pthread_mutex_unlock(&sdk_lock);
}

static void sdk_forget_device(JNIEnv *env, jint handle) {
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        if (sdk_store_slots[i].used && sdk_store_slots[i].handle == handle) sdk_free_stored(env, &sdk_store_slots[i]);
    }
    pthread_mutex_unlock(&sdk_lock);
}

/* ---- converting a kept value to a callback parameter's type ---- */

static double sdk_number(jvalue v, char t) {
    switch (t) {
        case 'I': return v.i;
        case 'Z': return v.z;
        case 'J': return (double) v.j;
        case 'F': return v.f;
        case 'D': return v.d;
        case 'B': return v.b;
        case 'S': return v.s;
        case 'C': return v.c;
    }
    return 0;
}

static jvalue sdk_scalar(double d, char t) {
    jvalue v;
    memset(&v, 0, sizeof(v));
    switch (t) {
        case 'I': v.i = (jint) d; break;
        case 'Z': v.z = d != 0; break;
        case 'J': v.j = (jlong) d; break;
        case 'F': v.f = (jfloat) d; break;
        case 'D': v.d = d; break;
        case 'B': v.b = (jbyte) d; break;
        case 'S': v.s = (jshort) d; break;
        case 'C': v.c = (jchar) d; break;
    }
    return v;
}

/* A new Java array of element type elem with n elements from the numbers in d. */
static jobject sdk_new_array(JNIEnv *env, char elem, jsize n, const double *d) {
    jobject a = NULL;
    for (int pass = 0; pass < 1; pass++) {
        switch (elem) {
            case 'I': a = (*env)->NewIntArray(env, n); for (jsize i = 0; i < n; i++) { jint x = (jint) d[i]; (*env)->SetIntArrayRegion(env, a, i, 1, &x); } break;
            case 'J': a = (*env)->NewLongArray(env, n); for (jsize i = 0; i < n; i++) { jlong x = (jlong) d[i]; (*env)->SetLongArrayRegion(env, a, i, 1, &x); } break;
            case 'B': a = (*env)->NewByteArray(env, n); for (jsize i = 0; i < n; i++) { jbyte x = (jbyte) d[i]; (*env)->SetByteArrayRegion(env, a, i, 1, &x); } break;
            case 'Z': a = (*env)->NewBooleanArray(env, n); for (jsize i = 0; i < n; i++) { jboolean x = d[i] != 0; (*env)->SetBooleanArrayRegion(env, a, i, 1, &x); } break;
            case 'S': a = (*env)->NewShortArray(env, n); for (jsize i = 0; i < n; i++) { jshort x = (jshort) d[i]; (*env)->SetShortArrayRegion(env, a, i, 1, &x); } break;
            case 'F': a = (*env)->NewFloatArray(env, n); for (jsize i = 0; i < n; i++) { jfloat x = (jfloat) d[i]; (*env)->SetFloatArrayRegion(env, a, i, 1, &x); } break;
            case 'D': a = (*env)->NewDoubleArray(env, n); for (jsize i = 0; i < n; i++) { jdouble x = d[i]; (*env)->SetDoubleArrayRegion(env, a, i, 1, &x); } break;
        }
    }
    return a;
}

/* The numbers of a primitive Java array (malloc'ed; *n its length). */
static double *sdk_array_numbers(JNIEnv *env, jobject a, char elem, jsize *n) {
    *n = a != NULL ? (*env)->GetArrayLength(env, (jarray) a) : 0;
    double *d = malloc(sizeof(double) * (*n + 1));
    for (jsize i = 0; i < *n; i++) {
        switch (elem) {
            case 'I': { jint x; (*env)->GetIntArrayRegion(env, a, i, 1, &x); d[i] = x; break; }
            case 'J': { jlong x; (*env)->GetLongArrayRegion(env, a, i, 1, &x); d[i] = (double) x; break; }
            case 'B': { jbyte x; (*env)->GetByteArrayRegion(env, a, i, 1, &x); d[i] = x; break; }
            case 'Z': { jboolean x; (*env)->GetBooleanArrayRegion(env, a, i, 1, &x); d[i] = x; break; }
            case 'S': { jshort x; (*env)->GetShortArrayRegion(env, a, i, 1, &x); d[i] = x; break; }
            case 'F': { jfloat x; (*env)->GetFloatArrayRegion(env, a, i, 1, &x); d[i] = x; break; }
            case 'D': { jdouble x; (*env)->GetDoubleArrayRegion(env, a, i, 1, &x); d[i] = x; break; }
            default: d[i] = 0;
        }
    }
    return d;
}

/* The plain value of a parameter of JNI signature sig: 0, false, "", an empty array (objects: null). */
static jvalue sdk_plain(JNIEnv *env, const char *sig) {
    jvalue v;
    memset(&v, 0, sizeof(v));
    if (strcmp(sig, "Ljava/lang/String;") == 0) {
        v.l = (*env)->NewStringUTF(env, "");
    } else if (sig[0] == '[') {
        if (sig[1] == 'L') {
            jclass c = (*env)->FindClass(env, sig[2] == 'j' ? "java/lang/String" : "java/lang/Object");
            v.l = (*env)->NewObjectArray(env, 0, c, NULL);
        } else {
            v.l = sdk_new_array(env, sig[1], 0, NULL);
        }
    }
    return v;
}

static jstring sdk_bytes_to_string(JNIEnv *env, jobject bytes) {
    jsize n = (*env)->GetArrayLength(env, (jarray) bytes);
    char *b = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) b);
    b[n] = '\0';
    jstring s = (*env)->NewStringUTF(env, b);
    free(b);
    return s;
}

static jobject sdk_string_to_bytes(JNIEnv *env, jstring s) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    jsize n = (jsize) strlen(c);
    jbyteArray b = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return b;
}

/* The kept value v of type code t (two characters) as a parameter of signature sig; 0 when it cannot be. */
static int sdk_convert(JNIEnv *env, jvalue v, const char *t, const char *sig, jvalue *out) {
    memset(out, 0, sizeof(*out));
    int toString = strcmp(sig, "Ljava/lang/String;") == 0;
    if (t[0] == 'T') {
        if (v.l == NULL) return 0;
        if (toString) { out->l = (*env)->NewLocalRef(env, v.l); return 1; }
        if (strcmp(sig, "[B") == 0) { out->l = sdk_string_to_bytes(env, v.l); return 1; }
        return 0;
    }
    if (t[0] == '[') {
        if (v.l == NULL) return 0;
        if (t[1] == 'B' && toString) { out->l = sdk_bytes_to_string(env, v.l); return 1; }
        if (t[1] == 'T' && strcmp(sig, "[Ljava/lang/String;") == 0) { out->l = (*env)->NewLocalRef(env, v.l); return 1; }
        if (sig[0] == '[' && sig[1] != 'L' && sig[1] != '[' && t[1] != 'T' && t[1] != 'O') {
            jsize n;
            double *d = sdk_array_numbers(env, v.l, t[1], &n);
            out->l = sdk_new_array(env, sig[1], n, d);
            free(d);
            return 1;
        }
        return 0;
    }
    if (t[0] == 'O') return 0;
    if (sig[0] != '[' && sig[0] != 'L') {
        *out = sdk_scalar(sdk_number(v, t[0]), sig[0]);
        return 1;
    }
    return 0;
}

/* ---- facts: what the camera is ---- */

static void sdk_fact(JNIEnv *env, jint handle, const char *fact, char *out, size_t size) {
    char uid[64], name[64], key[160];
    out[0] = '\0';
    uid[0] = name[0] = '\0';
    pthread_mutex_lock(&sdk_lock);
    sdk_device *d = sdk_find(handle);
    if (d != NULL) {
        memcpy(uid, d->uid, sizeof(uid));
        memcpy(name, d->name, sizeof(name));
    }
    pthread_mutex_unlock(&sdk_lock);
    snprintf(key, sizeof(key), "bc.sdk.device.%s.%s", fact, uid);
    if (sdk_property(env, key, out, size, NULL)) return;
    if (strcmp(fact, "name") == 0) {
        strncpy(out, name, size - 1);
        out[size - 1] = '\0';
    }
}

/* ---- finding a callback's parameter value ---- */

static const char *sdk_role_of(const char *cls, const char *method, int param) {
    for (int i = 0; sdk_roles[i].cls != NULL; i++) {
        if (sdk_roles[i].param == param && strcmp(sdk_roles[i].method, method) == 0 && strcmp(sdk_roles[i].cls, cls) == 0) {
            return sdk_roles[i].role;
        }
    }
    return NULL;
}

/* The value the camera keeps for the parameter (from the most recent set that carries it). */
static int sdk_kept(JNIEnv *env, const char *cls, const char *method, const char *cmdName, int param,
                    jint handle, jint channel, const char *sig, jvalue *out) {
    int found = 0;
    unsigned long best = 0;
    pthread_mutex_lock(&sdk_lock);
    for (int r = 0; sdk_rules[r].cls != NULL; r++) {
        const sdk_rule *rule = &sdk_rules[r];
        if (rule->param != param || strcmp(rule->method, method) != 0 || strcmp(rule->cls, cls) != 0
                || strcmp(rule->cmd, cmdName) != 0) continue;
        for (int i = 0; i < SDK_MAX_STORED; i++) {
            sdk_stored *s = &sdk_store_slots[i];
            if (!s->used || s->handle != handle || s->native != rule->native || s->seq <= best) continue;
            if (s->channel >= 0 && channel >= 0 && s->channel != channel) continue;
            if (rule->arg >= s->n) continue;
            jvalue v;
            if (sdk_convert(env, s->v[rule->arg], sdk_cmd_table[rule->native].types + 2 * rule->arg, sig, &v)) {
                if (found && out->l != NULL && (sig[0] == '[' || sig[0] == 'L')) (*env)->DeleteLocalRef(env, out->l);
                *out = v;
                best = s->seq;
                found = 1;
            }
        }
    }
    pthread_mutex_unlock(&sdk_lock);
    return found;
}

/* Splits a method signature into its parameters' signatures; returns the return type's first char. */
static char sdk_split_sig(const char *sig, char params[][128], int max, int *n) {
    const char *p = sig + 1;
    *n = 0;
    while (*p && *p != ')' && *n < max) {
        const char *s = p;
        while (*p == '[') p++;
        if (*p == 'L') { while (*p && *p != ';') p++; }
        if (*p) p++;
        size_t len = (size_t) (p - s);
        if (len > 127) len = 127;
        memcpy(params[*n], s, len);
        params[*n][len] = '\0';
        (*n)++;
    }
    if (*p == ')') p++;
    return *p;
}

static const sdk_held_entry *sdk_held_of(const char *cls, const char *method) {
    for (int i = 0; sdk_held[i].cls != NULL; i++) {
        if (strcmp(sdk_held[i].method, method) == 0 && strcmp(sdk_held[i].cls, cls) == 0) return &sdk_held[i];
    }
    return NULL;
}

/* What the camera holds for a callback: its property, else its plain value when it has the ability (if one is named). */
static int sdk_held_list(JNIEnv *env, jint handle, const sdk_held_entry *h, char *out, size_t size) {
    if (sdk_device_property(env, handle, h->what, out, size)) return 1;
    if (h->plain == NULL || (h->ability != NULL && !sdk_has_ability(env, handle, h->ability))) return 0;
    strncpy(out, h->plain, size - 1);
    out[size - 1] = '\0';
    return 1;
}

/*
 * The next comma-separated field of a held entry (*field moves past it) as a parameter of
 * signature sig: a number (booleans: 1 or true), a text, numbers separated by spaces for an
 * array. 0 when the entry has no more fields.
 */
static int sdk_held_value(JNIEnv *env, const char **field, const char *sig, jvalue *v) {
    char text[1024];
    const char *f = *field, *end;
    if (f == NULL) return 0;
    end = strchr(f, ',');
    size_t len = end != NULL ? (size_t) (end - f) : strlen(f);
    if (len >= sizeof(text)) len = sizeof(text) - 1;
    memcpy(text, f, len);
    text[len] = '\0';
    *field = end != NULL ? end + 1 : NULL;
    if (strcmp(sig, "Ljava/lang/String;") == 0 || strcmp(sig, "[B") == 0) {
        jstring s = (*env)->NewStringUTF(env, text);
        v->l = sig[0] == '[' ? sdk_string_to_bytes(env, s) : s;
    } else if (sig[0] == '[' && sig[1] != 'L' && sig[1] != '[') {
        double d[256];
        jsize n = 0;
        for (char *save = NULL, *t = strtok_r(text, " ", &save); t != NULL && n < 256; t = strtok_r(NULL, " ", &save)) {
            d[n++] = atof(t);
        }
        v->l = sdk_new_array(env, sig[1], n, d);
    } else if (sig[0] != '[' && sig[0] != 'L') {
        *v = sdk_scalar(strcmp(text, "true") == 0 ? 1 : atof(text), sig[0]);
    } else {
        return 0;
    }
    return 1;
}

/*
 * Answers command cmdName to the callbacks registered for it, on the channel object (when the
 * callback's class is the channel's), else on the device object, or statically. extra: values
 * for the named facts of special answers (records, search results), may be NULL.
 */
static void sdk_answer_cmd(JNIEnv *env, const char *cmdName, jint handle, jint channel, jint result,
                           int (*special)(JNIEnv *, const char *, const char *, int, const char *, jvalue *, void *),
                           void *specialData) {
    jint cmd = sdk_cmd_value(env, cmdName);
    sdk_callback found[16];
    int n = 0;
    jobject device = NULL, chan = NULL;
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < sdk_callback_count && n < 16; i++) {
        if (sdk_callbacks[i].cmd == cmd) {
            found[n] = sdk_callbacks[i];
            found[n].cls = (*env)->NewLocalRef(env, sdk_callbacks[i].cls);
            n++;
        }
    }
    sdk_device *d = sdk_find(handle);
    if (d != NULL && d->device != NULL) device = (*env)->NewLocalRef(env, d->device);
    if (d != NULL && channel >= 0 && channel < 64 && d->channels[channel] != NULL) chan = (*env)->NewLocalRef(env, d->channels[channel]);
    pthread_mutex_unlock(&sdk_lock);
    for (int i = 0; i < n; i++) {
        jobject target = NULL;
        if (!found[i].isStatic) {
            if (chan != NULL && (*env)->IsInstanceOf(env, chan, found[i].cls)) target = chan;
            else if (device != NULL && (*env)->IsInstanceOf(env, device, found[i].cls)) target = device;
            else continue;
        }
        /* what the camera holds for this callback (bc.sdk.device.<held>.<uid>): one call an entry */
        char heldList[4096], *heldEntries[64];
        int nheld = 0;
        const sdk_held_entry *held = sdk_held_of(found[i].clsName, found[i].name);
        if (held != NULL && result == sdk_rsp_ok(env) && sdk_held_list(env, handle, held, heldList, sizeof(heldList))) {
            for (char *save = NULL, *e = strtok_r(heldList, ";", &save); e != NULL && nheld < 64; e = strtok_r(NULL, ";", &save)) {
                heldEntries[nheld++] = e;
            }
        }
        for (int entry = 0; entry < (nheld > 0 ? nheld : 1); entry++) {
        (*env)->PushLocalFrame(env, 64);
        char params[SDK_MAX_ARGS][128];
        int np;
        char rt = sdk_split_sig(found[i].sig, params, SDK_MAX_ARGS, &np);
        jvalue args[SDK_MAX_ARGS];
        const char *field = nheld > 0 ? heldEntries[entry] : NULL;
        for (int k = 0; k < np; k++) {
            const char *role = sdk_role_of(found[i].clsName, found[i].name, k);
            jvalue v;
            memset(&v, 0, sizeof(v));
            int isHeld = 0;
            if (field != NULL && (role == NULL || (strcmp(role, "cmd") != 0 && strcmp(role, "rsp") != 0))) {
                isHeld = sdk_held_value(env, &field, params[k], &v);
            }
            if (isHeld) {
                /* what the camera holds, unless a set has carried the parameter since */
                sdk_kept(env, found[i].clsName, found[i].name, cmdName, k, handle, channel, params[k], &v);
            } else if (special != NULL && special(env, found[i].clsName, found[i].name, k, params[k], &v, specialData)) {
                /* the special answer's value */
            } else if (role != NULL && strcmp(role, "cmd") == 0) {
                v = sdk_scalar(cmd, params[k][0]);
            } else if (role != NULL && strcmp(role, "rsp") == 0) {
                v = sdk_scalar(result, params[k][0]);
            } else if (role != NULL && strcmp(role, "openState") == 0) {
                v = sdk_scalar(result == sdk_rsp_ok(env) ? 2 : 0, params[k][0]);
            } else if (role != NULL && strncmp(role, "disk", 4) == 0) {
                char disk[32];
                int g = sdk_device_property(env, handle, "disk", disk, sizeof(disk)) ? atoi(disk) : 0;
                v = sdk_scalar(strcmp(role, "diskG") == 0 ? g : g > 0, params[k][0]);
            } else if (role != NULL && strcmp(role, "echo") == 0) {
                v = sdk_scalar(sdk_answer_echo, params[k][0]);
            } else if (sdk_kept(env, found[i].clsName, found[i].name, cmdName, k, handle, channel, params[k], &v)) {
                /* what the app set */
            } else if (role != NULL && strncmp(role, "own:", 4) == 0 && sdk_own_value(env, handle, role, params[k], &v)) {
                /* what the camera has of its own */
            } else if (role != NULL && role[0] == '=') {
                /* what a camera reports unset where it is not plain (gen_camera.FACTS): a number, or numbers by spaces */
                double d[7 * 24];   /* at most a week of hours */
                jsize nd = 0;
                for (char *p = (char *) role + 1; *p && nd < 7 * 24; nd++) d[nd] = strtod(p, &p);
                if (params[k][0] == '[') v.l = sdk_new_array(env, params[k][1], nd, d); else v = sdk_scalar(d[0], params[k][0]);
            } else if (role != NULL && strcmp(role, "week") == 0) {
                v.l = (*env)->NewIntArray(env, 7 * 24);   /* a week of hours, none set */
            } else if (role != NULL && (strcmp(params[k], "[B") == 0 || strcmp(params[k], "Ljava/lang/String;") == 0)) {
                char fact[256];
                sdk_fact(env, handle, role, fact, sizeof(fact));
                jstring s = (*env)->NewStringUTF(env, fact);
                v.l = strcmp(params[k], "[B") == 0 ? sdk_string_to_bytes(env, s) : s;
            } else {
                v = sdk_plain(env, params[k]);
            }
            args[k] = v;
        }
        sdk_call(env, found[i].isStatic, found[i].cls, target, found[i].mid, rt, args);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->PopLocalFrame(env, NULL);
        }
    }
    for (int i = 0; i < n; i++) (*env)->DeleteLocalRef(env, found[i].cls);
    if (device != NULL) (*env)->DeleteLocalRef(env, device);
    if (chan != NULL) (*env)->DeleteLocalRef(env, chan);
}

/* ---- the stand-in's thread ---- */

static void sdk_run_job(JNIEnv *env, sdk_job *job);

/*
 * As over a network, the answer comes after the caller has finished what it was doing: a caller
 * on a looper thread of its own (a device's thread) registers for the answer after the native
 * returns. A marker task is put at the front of that looper's queue, and the answer waits for it
 * (at most a second). The main thread needs none: the answer reaches it through its own queue.
 */
static void sdk_mark_caller(JNIEnv *env, sdk_job *job) {
    if (sdk_thread_started && pthread_equal(pthread_self(), sdk_thread)) return;
    jclass lc = (*env)->FindClass(env, "android/os/Looper");
    if (lc == NULL) { (*env)->ExceptionClear(env); return; }
    jobject mine = (*env)->CallStaticObjectMethod(env, lc, (*env)->GetStaticMethodID(env, lc, "myLooper", "()Landroid/os/Looper;"));
    jobject main = (*env)->CallStaticObjectMethod(env, lc, (*env)->GetStaticMethodID(env, lc, "getMainLooper", "()Landroid/os/Looper;"));
    if (mine != NULL && !(*env)->IsSameObject(env, mine, main)) {
        jclass hc = (*env)->FindClass(env, "android/os/Handler");
        jclass tc = (*env)->FindClass(env, "java/lang/Thread");
        jclass fc = (*env)->FindClass(env, "java/util/concurrent/FutureTask");
        jobject handler = (*env)->NewObject(env, hc, (*env)->GetMethodID(env, hc, "<init>", "(Landroid/os/Looper;)V"), mine);
        jobject nothing = (*env)->NewObject(env, tc, (*env)->GetMethodID(env, tc, "<init>", "()V"));
        jobject task = (*env)->NewObject(env, fc, (*env)->GetMethodID(env, fc, "<init>", "(Ljava/lang/Runnable;Ljava/lang/Object;)V"), nothing, NULL);
        if ((*env)->CallBooleanMethod(env, handler, (*env)->GetMethodID(env, hc, "postAtFrontOfQueue", "(Ljava/lang/Runnable;)Z"), task)) {
            job->callerDone = (*env)->NewGlobalRef(env, task);
        }
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void sdk_wait_for_caller(JNIEnv *env, sdk_job *job) {
    if (job->callerDone == NULL) return;
    jclass fc = (*env)->GetObjectClass(env, job->callerDone);
    jclass uc = (*env)->FindClass(env, "java/util/concurrent/TimeUnit");
    jobject ms = (*env)->GetStaticObjectField(env, uc, (*env)->GetStaticFieldID(env, uc, "MILLISECONDS", "Ljava/util/concurrent/TimeUnit;"));
    (*env)->CallObjectMethod(env, job->callerDone, (*env)->GetMethodID(env, fc, "get", "(JLjava/util/concurrent/TimeUnit;)Ljava/lang/Object;"), (jlong) 1000, ms);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteGlobalRef(env, job->callerDone);
    job->callerDone = NULL;
}

static void *sdk_thread_main(void *unused) {
    JNIEnv *env = NULL;
    (void) unused;
    if ((*sdk_vm)->AttachCurrentThreadAsDaemon(sdk_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    for (;;) {
        pthread_mutex_lock(&sdk_queue_lock);
        while (sdk_queue_head == NULL) {
            sdk_busy = 0;
            pthread_cond_wait(&sdk_queue_cond, &sdk_queue_lock);
        }
        sdk_job *job = sdk_queue_head;
        sdk_queue_head = job->next;
        if (sdk_queue_head == NULL) sdk_queue_tail = NULL;
        sdk_busy = 1;
        pthread_mutex_unlock(&sdk_queue_lock);
        sdk_wait_for_caller(env, job);
        sdk_answer_echo = job->echo;
        sdk_run_job(env, job);
        for (int i = 0; i < 4; i++) {
            if (job->kind == SDK_JOB_SEARCH && job->extra[i].l != NULL) (*env)->DeleteGlobalRef(env, job->extra[i].l);
        }
        free(job);
    }
    return NULL;
}

static void sdk_enqueue(JNIEnv *env, sdk_job *job) {
    sdk_mark_caller(env, job);
    pthread_mutex_lock(&sdk_queue_lock);
    if (!sdk_thread_started) {
        (*env)->GetJavaVM(env, &sdk_vm);
        if (pthread_create(&sdk_thread, NULL, sdk_thread_main, NULL) == 0) {
            pthread_detach(sdk_thread);
            sdk_thread_started = 1;
        }
    }
    job->next = NULL;
    if (sdk_queue_tail != NULL) sdk_queue_tail->next = job;
    else sdk_queue_head = job;
    sdk_queue_tail = job;
    sdk_busy = 1;
    pthread_cond_signal(&sdk_queue_cond);
    pthread_mutex_unlock(&sdk_queue_lock);
}

static void sdk_queue_job(JNIEnv *env, int kind, int native, const char *cmdName, jint handle, jint channel, jint result) {
    sdk_job *job = calloc(1, sizeof(sdk_job));
    job->kind = kind;
    job->native = native;
    job->cmdName = cmdName;
    job->handle = handle;
    job->channel = channel;
    job->result = result;
    sdk_enqueue(env, job);
}

/* The camera refuses the command: bc.sdk.device.refuse.<uid> = comma-separated BC_CMD_E names. */
static int sdk_refuses(JNIEnv *env, jint handle, const char *cmdName) {
    char list[1024];
    if (!sdk_device_property(env, handle, "refuse", list, sizeof(list))) return 0;
    for (char *save = NULL, *p = strtok_r(list, ", ", &save); p != NULL; p = strtok_r(NULL, ", ", &save)) {
        if (strcmp(p, cmdName) == 0) return 1;
    }
    return 0;
}

static void sdk_on_set(JNIEnv *env, int native, jint handle, jint channel, jvalue *args);

/* A test's arguments are filled: needs = groups by spaces, each a string argument's index or alternatives by '|'. */
static int sdk_test_filled(JNIEnv *env, const char *needs, jvalue *args) {
    char list[128];
    snprintf(list, sizeof(list), "%s", needs);
    for (char *save = NULL, *g = strtok_r(list, " ", &save); g != NULL; g = strtok_r(NULL, " ", &save)) {
        int filled = 0;
        for (char *a = g; a != NULL && !filled; a = strchr(a, '|') != NULL ? strchr(a, '|') + 1 : NULL) {
            jstring str = (jstring) args[atoi(a)].l;
            filled = str != NULL && (*env)->GetStringUTFLength(env, str) > 0;
        }
        if (!filled) return 0;
    }
    return 1;
}

/*
 * A command native: keeps its arguments (the camera holds what it is set to) and answers its
 * command from the stand-in's thread, after the call has returned. No such device: the SDK's
 * failure code, no answer. A closed device, or a command the camera refuses, answers E_BC_RSP_INVALID.
 * A set sent as a test (sdk_tests) is answered with the test's command, sent when what it needs
 * is filled, and changes nothing. The answer names back the argument sdk_echo_args gives.
 */
static jint sdk_command(JNIEnv *env, int native, jint handle, int n, jvalue *args) {
    int open = sdk_is_open(handle);
    if (open < 0) return sdk_rsp_invalid(env);
    int ci = sdk_cmd_table[native].channelArg;
    jint channel = ci >= 0 ? args[ci].i : -1;
    const char *cmdName = sdk_cmd_table[native].cmd;
    int test = 0;
    for (int i = 0; sdk_tests[i].native >= 0; i++) {
        if (sdk_tests[i].native == native && args[sdk_tests[i].arg].z) {
            cmdName = sdk_tests[i].cmd;
            test = sdk_test_filled(env, sdk_tests[i].needs, args) ? 1 : -1;
        }
    }
    int ok = open && !sdk_refuses(env, handle, cmdName) && test >= 0;
    if (ok && !test) {
        sdk_store(env, native, handle, channel, n, args);
        sdk_on_set(env, native, handle, channel, args);
    }
    sdk_job *job = calloc(1, sizeof(sdk_job));
    job->kind = SDK_JOB_COMMAND;
    job->native = native;
    job->cmdName = cmdName;
    job->handle = handle;
    job->channel = channel;
    job->result = ok ? sdk_rsp_ok(env) : sdk_rsp_invalid(env);
    for (int i = 0; sdk_echo_args[i].native >= 0; i++) {
        if (sdk_echo_args[i].native == native) job->echo = args[sdk_echo_args[i].arg].i;
    }
    sdk_enqueue(env, job);
    return sdk_rsp_ok(env);
}

/* A LAN search: answered from the stand-in's thread on the object the app handed in. */
static jint sdk_search(JNIEnv *env, const char *cmdName, jobject listener) {
    sdk_job *job = calloc(1, sizeof(sdk_job));
    job->kind = SDK_JOB_SEARCH;
    job->native = -1;
    job->cmdName = cmdName;
    job->result = sdk_rsp_ok(env);
    job->extra[0].l = listener != NULL ? (*env)->NewGlobalRef(env, listener) : NULL;
    sdk_enqueue(env, job);
    return sdk_rsp_ok(env);
}

/* After a login: the device's ability answer (the encode table is answered when the app asks: JniAPI_media.h). */
static void sdk_report_abilities(JNIEnv *env, jint handle) {
    sdk_queue_job(env, SDK_JOB_ABILITY, -1, "E_BC_CMD_GET_ABILITY", handle, -1, sdk_rsp_ok(env));
}

/* ---- what the camera is: system properties bc.sdk.device.<what>.<uid>, else a plain camera ---- */

/* The property's value for the device (0: none). */
static int sdk_device_property(JNIEnv *env, jint handle, const char *what, char *out, size_t size) {
    char uid[64], key[160];
    uid[0] = '\0';
    pthread_mutex_lock(&sdk_lock);
    sdk_device *d = sdk_find(handle);
    if (d != NULL) memcpy(uid, d->uid, sizeof(uid));
    pthread_mutex_unlock(&sdk_lock);
    if (d == NULL) return 0;
    snprintf(key, sizeof(key), "bc.sdk.device.%s.%s", what, uid);
    return sdk_property(env, key, out, size, NULL);
}

/* Channel count: bc.sdk.device.channels.<uid>, else 1. */
static jint sdk_channel_count(JNIEnv *env, jint handle) {
    char v[32];
    if (sdk_device_property(env, handle, "channels", v, sizeof(v)) && atoi(v) > 0) return atoi(v);
    return 1;
}

/* Device type (BC_DEVICE_TYPE_E): bc.sdk.device.type.<uid> = IPC, NVR, DVR, WIFI_NVR or BASE; else IPC. */
static jint sdk_device_type(JNIEnv *env, jint handle, char *name, size_t size) {
    char v[64], field[96];
    int found;
    if (!sdk_device_property(env, handle, "type", v, sizeof(v))) strcpy(v, "IPC");
    if (name != NULL) { strncpy(name, v, size - 1); name[size - 1] = '\0'; }
    snprintf(field, sizeof(field), "BC_DEVICE_TYPE_%s", v);
    jint t = sdk_enum_value(env, "com/android/bc/sdkdata/device/BC_DEVICE_TYPE_E", field, -1, &found);
    if (!found) {
        snprintf(field, sizeof(field), "E_BC_DEVICE_TYPE_%s", v);
        t = sdk_enum_value(env, "com/android/bc/sdkdata/device/BC_DEVICE_TYPE_E", field, 0, &found);
    }
    return t;
}

/* Answers a query about an open device into its JniRetData: what 0 int, 1 bool, 2 string. */
static jint sdk_query(JNIEnv *env, jint handle, jobject ret, int what, jint i, jboolean z, const char *s) {
    if (sdk_is_open(handle) < 0) return sdk_rsp_invalid(env);
    if (what == 0) sdk_set_ret_int(env, ret, i);
    else if (what == 1) sdk_set_ret_bool(env, ret, z);
    else if (ret != NULL) {
        jclass cls = (*env)->GetObjectClass(env, ret);
        jmethodID mid = (*env)->GetMethodID(env, cls, "setStringValue", "(Ljava/lang/String;)V");
        jstring js = (*env)->NewStringUTF(env, s);
        if (mid != NULL) (*env)->CallVoidMethod(env, ret, mid, js);
        else (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, js);
        (*env)->DeleteLocalRef(env, cls);
    }
    return sdk_rsp_ok(env);
}

static jint sdk_query_type(JNIEnv *env, jint handle, jobject ret, const char *is) {
    char name[64];
    jint t = sdk_device_type(env, handle, name, sizeof(name));
    if (is == NULL) return sdk_query(env, handle, ret, 0, t, 0, NULL);
    return sdk_query(env, handle, ret, 1, 0, strstr(name, is) != NULL && (strcmp(is, "IPC") != 0 || strcmp(name, "IPC") == 0), NULL);
}

static jint sdk_query_uid(JNIEnv *env, jint handle, jobject ret) {
    char uid[64];
    uid[0] = '\0';
    pthread_mutex_lock(&sdk_lock);
    sdk_device *d = sdk_find(handle);
    if (d != NULL) memcpy(uid, d->uid, sizeof(uid));
    pthread_mutex_unlock(&sdk_lock);
    return sdk_query(env, handle, ret, 2, 0, 0, uid);
}

/* An ability the app asks for by a native returning int with a JniRetData. */
static jint sdk_query_ability(JNIEnv *env, jint handle, jobject ret, const char *ability) {
    return sdk_query(env, handle, ret, 1, 0, sdk_has_ability(env, handle, ability), NULL);
}

/* ---- the channels' objects ---- */

static jint sdk_set_channel_obj(JNIEnv *env, jint handle, jint channel, jobject obj) {
    jint ret = sdk_rsp_invalid(env);
    pthread_mutex_lock(&sdk_lock);
    sdk_device *d = sdk_find(handle);
    if (d != NULL && channel >= 0 && channel < 64) {
        if (d->channels[channel] != NULL) (*env)->DeleteGlobalRef(env, d->channels[channel]);
        d->channels[channel] = obj != NULL ? (*env)->NewGlobalRef(env, obj) : NULL;
        ret = sdk_rsp_ok(env);
    }
    pthread_mutex_unlock(&sdk_lock);
    return ret;
}

/* ---- recordings: bc.sdk.device.records.<uid> = "YYYY-MM-DD HH:MM:SS/YYYY-MM-DD HH:MM:SS,..." ---- */

typedef struct { int t[12]; } sdk_rec;   /* start y m d h mi s, end y m d h mi s */

static long long sdk_time_key(const int *t) {
    return ((((t[0] * 100LL + t[1]) * 100 + t[2]) * 100 + t[3]) * 100 + t[4]) * 100 + t[5];
}

static int sdk_records(JNIEnv *env, jint handle, sdk_rec *out, int max) {
    char list[4096];
    int n = 0;
    if (!sdk_device_property(env, handle, "records", list, sizeof(list))) return 0;
    for (char *p = strtok(list, ","); p != NULL && n < max; p = strtok(NULL, ",")) {
        int *t = out[n].t;
        if (sscanf(p, " %d-%d-%d %d:%d:%d/%d-%d-%d %d:%d:%d", &t[0], &t[1], &t[2], &t[3], &t[4], &t[5],
                   &t[6], &t[7], &t[8], &t[9], &t[10], &t[11]) == 12) n++;
    }
    return n;
}

/* The int arguments from..from+5 the app asked with (a date and time), kept by sdk_store. */
static int sdk_asked(jint handle, jint channel, const char *native, int from, int *t) {
    int found = 0;
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_STORED && !found; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == handle && s->channel == channel && strcmp(sdk_cmd_table[s->native].native, native) == 0
                && s->n >= from + 6) {
            for (int k = 0; k < 6; k++) t[k] = s->v[from + k].i;
            found = 1;
        }
    }
    pthread_mutex_unlock(&sdk_lock);
    return found;
}

typedef struct { const sdk_rec *rec; jint *days; int ndays; } sdk_rec_answer;

static int sdk_rec_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    const sdk_rec_answer *a = data;
    const char *role = sdk_role_of(cls, method, k);
    char s[64];
    if (role == NULL) return 0;
    if (strcmp(role, "recDays") == 0 && a->days != NULL) {
        v->l = (*env)->NewIntArray(env, a->ndays);
        (*env)->SetIntArrayRegion(env, v->l, 0, a->ndays, a->days);
        return 1;
    }
    if (a->rec == NULL) return 0;
    const int *t = a->rec->t;
    if (strcmp(role, "recSize") == 0) { *v = sdk_scalar(1048576, sig[0]); return 1; }
    if (strcmp(role, "recType") == 0) { *v = sdk_scalar(1, sig[0]); return 1; }   /* a scheduled recording (type bit 1) */
    if (strcmp(role, "recName") == 0) {
        snprintf(s, sizeof(s), "Rec_%04d%02d%02d_%02d%02d%02d.mp4", t[0], t[1], t[2], t[3], t[4], t[5]);
    } else if (strcmp(role, "recStart") == 0 || strcmp(role, "recEnd") == 0) {
        const int *u = strcmp(role, "recStart") == 0 ? t : t + 6;
        snprintf(s, sizeof(s), "%04d-%02d-%02d %02d:%02d:%02d", u[0], u[1], u[2], u[3], u[4], u[5]);
    } else {
        return 0;
    }
    v->l = (*env)->NewStringUTF(env, s);
    return 1;
}

/* A record search: one answer a recording within the asked time, then the end of the results. */
static void sdk_answer_records(JNIEnv *env, sdk_job *job) {
    sdk_rec recs[256];
    int from[6], to[6];
    int n = job->result == sdk_rsp_ok(env) ? sdk_records(env, job->handle, recs, 256) : 0;
    if (n > 0 && sdk_asked(job->handle, job->channel, "nativeRecordFilesSearch", 4, from)
            && sdk_asked(job->handle, job->channel, "nativeRecordFilesSearch", 10, to)) {
        for (int i = 0; i < n; i++) {
            if (sdk_time_key(recs[i].t + 6) < sdk_time_key(from) || sdk_time_key(recs[i].t) > sdk_time_key(to)) continue;
            sdk_rec_answer a = {&recs[i], NULL, 0};
            sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_rec_value, &a);
        }
    }
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, NULL, NULL);
}

/* A day search: for each asked day, 1 when a recording falls on it. */
static void sdk_answer_record_days(JNIEnv *env, sdk_job *job) {
    sdk_rec recs[256];
    int from[6], to[6];
    jint days[62];
    int ndays = 0;
    if (sdk_asked(job->handle, job->channel, "nativeRemoteGetRecFileDaysByChannel", 3, from)
            && sdk_asked(job->handle, job->channel, "nativeRemoteGetRecFileDaysByChannel", 9, to)) {
        int n = sdk_records(env, job->handle, recs, 256);
        ndays = to[2] - from[2] + 1;
        if (ndays < 0) ndays = 0;
        if (ndays > 62) ndays = 62;
        for (int d = 0; d < ndays; d++) {
            days[d] = 0;
            for (int i = 0; i < n; i++) {
                if (recs[i].t[0] == from[0] && recs[i].t[1] == from[1] && recs[i].t[2] == from[2] + d) days[d] = 1;
            }
        }
    }
    sdk_rec_answer a = {NULL, days, ndays};
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_rec_value, &a);
}

/* The privacy masks: one answer a rectangle (x, y, width, height) of the last nativeRemoteSetShelter, the last one finishing. */
typedef struct { const jint *rect; int finish; } sdk_cover_answer;

static int sdk_cover_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    const sdk_cover_answer *a = data;
    (void) env; (void) cls; (void) method;
    if (k < 2 || k > 6) return 0;
    *v = sdk_scalar(k == 6 ? a->finish : (a->rect != NULL ? a->rect[k - 2] : 0), sig[0]);
    return 1;
}

static void sdk_answer_covers(JNIEnv *env, sdk_job *job) {
    jint covers[4 * 64];
    jsize n = 0;
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == job->handle && s->channel == job->channel && s->n >= 3 && s->v[2].l != NULL
                && strcmp(sdk_cmd_table[s->native].native, "nativeRemoteSetShelter") == 0) {
            n = (*env)->GetArrayLength(env, (jarray) s->v[2].l);
            if (n > 4 * 64) n = 4 * 64;
            (*env)->GetIntArrayRegion(env, s->v[2].l, 0, n, covers);
        }
    }
    pthread_mutex_unlock(&sdk_lock);
    int rects = n / 4 > 0 ? n / 4 : 1;
    for (int i = 0; i < rects; i++) {
        sdk_cover_answer a = {n >= 4 ? covers + 4 * i : NULL, i == rects - 1};
        sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_cover_value, &a);
    }
}

/*
 * A time-lapse file download (nativeDownloadTimeLapseFile: its file's name, identity, size, length
 * in seconds and the app's cache path are the arguments named partPath, filePath, startTime,
 * channelNumber and daySearchAdd): after the answer, the camera writes the file (a video, named
 * .mp4: an MP4 of its length as far as its size holds; else a photo: a JPEG of what it films,
 * JniAPI_media.h; one it cannot write, or a video whose size holds no frame: zero bytes of its
 * size) and reports E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS for its size: half of it, then the
 * whole, done.
 */
typedef struct { jboolean done; jstring id; jlong current, total; } sdk_progress_answer;

static int sdk_progress_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    const sdk_progress_answer *a = data;
    (void) cls; (void) method; (void) sig;
    if (k == 2) v->z = a->done;
    else if (k == 3) v->l = (*env)->NewLocalRef(env, a->id);
    else if (k == 4) v->j = a->current;
    else if (k == 5) v->j = a->total;
    else return 0;
    return 1;
}

static int sdk_timelapse_video(JNIEnv *env, jint handle, const char *path, int seconds, long long size);
static int sdk_timelapse_photo(JNIEnv *env, jint handle, const char *path);

static void sdk_answer_timelapse_download(JNIEnv *env, sdk_job *job) {
    sdk_progress_answer a = {JNI_FALSE, NULL, 0, 0};
    jstring path = NULL;
    char name[256] = "";
    int seconds = 0;
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, NULL, NULL);
    if (job->result != sdk_rsp_ok(env)) return;
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == job->handle && s->channel == job->channel && s->native == job->native && s->n >= 7) {
            sdk_copy_jstring(env, s->v[2].l, name, sizeof(name));
            a.id = (*env)->NewLocalRef(env, s->v[3].l);
            a.total = s->v[4].j;
            seconds = s->v[5].i;
            path = (*env)->NewLocalRef(env, s->v[6].l);
        }
    }
    pthread_mutex_unlock(&sdk_lock);
    if (path != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, path, NULL);
        size_t n = strlen(name);
        if (n < 4 || strcmp(name + n - 4, ".mp4") != 0 ? !sdk_timelapse_photo(env, job->handle, c) : !sdk_timelapse_video(env, job->handle, c, seconds, a.total)) {
            FILE *f = fopen(c, "wb");
            if (f != NULL) {
                if (a.total > 0) { fseek(f, (long) a.total - 1, SEEK_SET); fputc(0, f); }
                fclose(f);
            }
        }
        (*env)->ReleaseStringUTFChars(env, path, c);
    }
    a.current = a.total / 2;
    sdk_answer_cmd(env, "E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS", job->handle, -1, job->result, sdk_progress_value, &a);
    a.done = JNI_TRUE;
    a.current = a.total;
    sdk_answer_cmd(env, "E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS", job->handle, -1, job->result, sdk_progress_value, &a);
}

/*
 * A time-lapse file search (nativeTimeLapseVideoFileSearch, nativeTimeLapsePhotoFileSearch: the
 * task's id is the argument named daySearchAdd): the files the camera holds,
 * bc.sdk.device.timelapsefiles.<uid>, one timeLapseFileSearchCallback an entry (its parameters but
 * command and answer code, by ','), only the entries of the asked task (the sixth field). A photo
 * search answers the files of the day its opened search asked (nativeTimeLapsePhotoFileSearchOpen:
 * those whose time, the field after the callback's, is in its time), from the asked fromIndex on,
 * each with its index in the day, the day's count and the last finishing; its seq, channel, handle
 * and fromIndex are the search's own (sdk_rules).
 */
typedef struct { const char *entry; int jpg, index, count; } sdk_tl_file;

static int sdk_files_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    const sdk_tl_file *a = data;
    const char *f = a->entry;
    (void) cls; (void) method;
    if (a->jpg && (k == 2 || k == 3 || k == 4 || k == 10)) return 0;
    if (a->jpg && (k == 5 || k == 9 || k == 18)) {
        *v = sdk_scalar(k == 5 ? a->index == a->count - 1 : k == 9 ? a->count : a->index, sig[0]);
        return 1;
    }
    for (int i = 2; i < k && f != NULL; i++) f = strchr(f, ',') != NULL ? strchr(f, ',') + 1 : NULL;
    return k >= 2 && sdk_held_value(env, &f, sig, v);
}

static void sdk_answer_timelapse_files(JNIEnv *env, sdk_job *job) {
    char list[4096], task[256] = "";
    const char *files[256];
    int n = 0, fromIndex = 0, from[6], to[6];
    int jpg = strcmp(job->cmdName, "E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE") == 0;
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == job->handle && s->channel == job->channel && s->native == job->native && s->n > 3) {
            sdk_copy_jstring(env, s->v[3].l, task, sizeof(task));
            if (jpg && s->n > 6) fromIndex = s->v[6].i;
        }
    }
    pthread_mutex_unlock(&sdk_lock);
    if (job->result != sdk_rsp_ok(env) || !sdk_device_property(env, job->handle, "timelapsefiles", list, sizeof(list))) {
        sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, NULL, NULL);
        return;
    }
    int opened = jpg && sdk_asked(job->handle, job->channel, "nativeTimeLapsePhotoFileSearchOpen", 4, from)
            && sdk_asked(job->handle, job->channel, "nativeTimeLapsePhotoFileSearchOpen", 10, to);
    for (char *save = NULL, *e = strtok_r(list, ";", &save); e != NULL && n < 256; e = strtok_r(NULL, ";", &save)) {
        const char *id = e, *t = e;
        int u[6];
        for (int i = 0; i < 5 && id != NULL; i++) id = strchr(id, ',') != NULL ? strchr(id, ',') + 1 : NULL;
        for (int i = 0; i < 18 && t != NULL; i++) t = strchr(t, ',') != NULL ? strchr(t, ',') + 1 : NULL;
        if (id == NULL || strncmp(id, task, strlen(task)) != 0 || (id[strlen(task)] != ',' && id[strlen(task)] != '\0')) continue;
        if (jpg && (!opened || t == NULL || sscanf(t, " %d-%d-%d %d:%d:%d", &u[0], &u[1], &u[2], &u[3], &u[4], &u[5]) != 6
                || sdk_time_key(u) < sdk_time_key(from) || sdk_time_key(u) > sdk_time_key(to))) continue;
        files[n++] = e;
    }
    for (int i = jpg && fromIndex > 0 ? fromIndex : 0; i < n; i++) {
        sdk_tl_file a = {files[i], jpg, i, n};
        sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_files_value, &a);
    }
}

/*
 * A time-lapse file's time (the field after its entry's callback parameters, the nineteenth:
 * "YYYY-MM-DD HH:MM:SS") for the task asked by the kept call of native (its id the argument at
 * index 3): the times of the task's files in bc.sdk.device.timelapsefiles.<uid>, at most max.
 */
static int sdk_tl_times(JNIEnv *env, sdk_job *job, const char *native, char *task, size_t size, int (*t)[6], int max) {
    char list[4096];
    int n = 0;
    task[0] = '\0';
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == job->handle && s->channel == job->channel && s->n > 3
                && strcmp(sdk_cmd_table[s->native].native, native) == 0) sdk_copy_jstring(env, s->v[3].l, task, size);
    }
    pthread_mutex_unlock(&sdk_lock);
    if (!sdk_device_property(env, job->handle, "timelapsefiles", list, sizeof(list))) return 0;
    for (char *save = NULL, *e = strtok_r(list, ";", &save); e != NULL && n < max; e = strtok_r(NULL, ";", &save)) {
        const char *f[19] = {e};
        for (int i = 1; i < 19 && f[i - 1] != NULL; i++) f[i] = strchr(f[i - 1], ',') != NULL ? strchr(f[i - 1], ',') + 1 : NULL;
        if (f[18] == NULL || strncmp(f[5], task, strlen(task)) != 0 || f[5][strlen(task)] != ',') continue;
        int *u = t[n];
        if (sscanf(f[18], " %d-%d-%d %d:%d:%d", &u[0], &u[1], &u[2], &u[3], &u[4], &u[5]) == 6) n++;
    }
    return n;
}

/* The date search's answer (timeLapseDateSearchCallback): a year, its days (31 slots a month), the last, the task. */
typedef struct { jint year; jint days[372]; jboolean last; const char *task; } sdk_tl_days;

static int sdk_tl_days_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    const sdk_tl_days *a = data;
    (void) cls; (void) method; (void) sig;
    if (k == 2) v->i = a->year;
    else if (k == 3) { v->l = (*env)->NewIntArray(env, 372); (*env)->SetIntArrayRegion(env, v->l, 0, 372, a->days); }
    else if (k == 4) v->z = a->last;
    else if (k == 5) v->l = (*env)->NewStringUTF(env, a->task);
    else return 0;
    return 1;
}

/*
 * A time-lapse date search (nativeTimelapseDateSearch): the days that have files of the task, one
 * answer a year (oldest first, the last one finished); no files: one finished answer with no day.
 */
static void sdk_answer_timelapse_days(JNIEnv *env, sdk_job *job) {
    static int t[256][6];
    char task[256];
    int n = job->result == sdk_rsp_ok(env) ? sdk_tl_times(env, job, "nativeTimelapseDateSearch", task, sizeof(task), t, 256) : 0;
    for (int year = 0;;) {
        int next = 0;
        for (int i = 0; i < n; i++) if (t[i][0] > year && (next == 0 || t[i][0] < next)) next = t[i][0];
        sdk_tl_days a = {next, {0}, JNI_TRUE, task};
        for (int i = 0; i < n; i++) {
            if (t[i][0] == next && t[i][1] >= 1 && t[i][1] <= 12 && t[i][2] >= 1 && t[i][2] <= 31) a.days[(t[i][1] - 1) * 31 + t[i][2] - 1] = 1;
            if (t[i][0] > next) a.last = JNI_FALSE;
        }
        sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_tl_days_value, &a);
        if (a.last) break;
        year = next;
    }
}

/* The photo open search's answer (timeLapseFileSearchOpenCallback): the task, the search's handle, the count, the asked position. */
typedef struct { const char *task; jint handle, total, position; } sdk_tl_open;

static int sdk_tl_open_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    const sdk_tl_open *a = data;
    (void) cls; (void) method; (void) sig;
    if (k == 2) v->l = (*env)->NewStringUTF(env, a->task);
    else if (k == 3) v->i = a->handle;
    else if (k == 4) v->i = a->total;
    else if (k == 5) v->i = a->position;
    else return 0;
    return 1;
}

/*
 * A time-lapse photo search opened (nativeTimeLapsePhotoFileSearchOpen: the task, the time from
 * and to, and the position the app gives the search as maxCnt): how many files of the task are in
 * that time, under search handle 1.
 */
static void sdk_answer_timelapse_open(JNIEnv *env, sdk_job *job) {
    static int t[256][6];
    char task[256];
    int from[6], to[6];
    sdk_tl_open a = {task, 1, 0, -1};
    int n = job->result == sdk_rsp_ok(env) ? sdk_tl_times(env, job, "nativeTimeLapsePhotoFileSearchOpen", task, sizeof(task), t, 256) : 0;
    if (sdk_asked(job->handle, job->channel, "nativeTimeLapsePhotoFileSearchOpen", 4, from)
            && sdk_asked(job->handle, job->channel, "nativeTimeLapsePhotoFileSearchOpen", 10, to)) {
        for (int i = 0; i < n; i++) a.total += sdk_time_key(t[i]) >= sdk_time_key(from) && sdk_time_key(t[i]) <= sdk_time_key(to);
        sdk_asked(job->handle, job->channel, "nativeTimeLapsePhotoFileSearchOpen", 11, to);   /* to[5]: maxCnt */
        a.position = to[5];
    }
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_tl_open_value, &a);
}

/*
 * The online-update status (upgradeStatusCallback, one camera: 3 downloading its packet, 4
 * upgrading, 5 none under way or finished): after an accepted nativeOnlineUpdate the next queries
 * answer 3 (half the packet), then 4, then 5 again, when the camera runs the next version (its
 * version's last number one higher).
 */
static struct { jint handle; unsigned long update; int asked; } sdk_updates[SDK_MAX_DEVICES];

static int sdk_update_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    jint status = *(const jint *) data;
    (void) env; (void) cls; (void) method;
    if (k == 2) *v = sdk_scalar(status, sig[0]);
    else if (k == 3) *v = sdk_scalar(status == 5 ? 0 : 1048576, sig[0]);
    else if (k == 4) *v = sdk_scalar(status == 3 ? 524288 : status == 4 ? 1048576 : 0, sig[0]);
    else return 0;
    return 1;
}

static void sdk_firmware(JNIEnv *env, jint handle, char *out, size_t size);
static void sdk_set_firmware(jint handle, const char *version);

static void sdk_answer_update_status(JNIEnv *env, sdk_job *job) {
    jint status = 5;
    int upgraded = 0;
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (!s->used || s->handle != job->handle || strcmp(sdk_cmd_table[s->native].native, "nativeOnlineUpdate") != 0) continue;
        int u = 0;
        while (u < SDK_MAX_DEVICES - 1 && sdk_updates[u].update != 0 && sdk_updates[u].handle != job->handle) u++;
        if (sdk_updates[u].handle != job->handle || sdk_updates[u].update != s->seq) {
            sdk_updates[u].handle = job->handle;
            sdk_updates[u].update = s->seq;
            sdk_updates[u].asked = 0;
        }
        int asked = sdk_updates[u].asked++;
        status = asked == 0 ? 3 : asked == 1 ? 4 : 5;
        if (asked == 2) upgraded = 1;
    }
    pthread_mutex_unlock(&sdk_lock);
    if (upgraded) {
        char fw[64], next[80];
        sdk_firmware(env, job->handle, fw, sizeof(fw));
        size_t end = strlen(fw), start = end;
        while (start > 0 && fw[start - 1] >= '0' && fw[start - 1] <= '9') start--;
        snprintf(next, sizeof(next), "%.*s%ld%s", (int) start, fw, start < end ? atol(fw + start) + 1 : 1L, "");
        sdk_set_firmware(job->handle, next);
    }
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_update_value, &status);
}

/*
 * The current encoding (E_BC_CMD_GET_COMPRESS): what the last nativeRemoteSetEncCfg carried
 * (sdk_rules); never set, the first profile of the camera's encode table (channelAbilityCallback's
 * held entries): its main, sub and ext resolution ids, default frame rates and bit rates (its
 * sound: gen_camera.OWN's `sound`).
 */
typedef struct { double f[32]; int n; } sdk_enc_profile;

static int sdk_enc_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    /* currentEncodeCallback's parameter k: the field of the table's entry that gives it */
    static const int field[] = {-1, -1, 3, 6, 7, -1, 4, 12, 13, -1, 5, 18, 19};
    const sdk_enc_profile *p = data;
    (void) env; (void) cls; (void) method;
    if (p == NULL || k >= (int) (sizeof(field) / sizeof(field[0])) || field[k] < 0 || field[k] >= p->n) return 0;
    *v = sdk_scalar(p->f[field[k]], sig[0]);
    return 1;
}

static void sdk_answer_encode(JNIEnv *env, sdk_job *job) {
    char list[4096];
    sdk_enc_profile first = {{0}, 0};
    int set = 0;
    const sdk_held_entry *table = sdk_held_of("Channel", "channelAbilityCallback");
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == job->handle && s->channel == job->channel
                && strcmp(sdk_cmd_table[s->native].native, "nativeRemoteSetEncCfg") == 0) set = 1;
    }
    pthread_mutex_unlock(&sdk_lock);
    if (!set && table != NULL && sdk_held_list(env, job->handle, table, list, sizeof(list))) {
        const char *f = list;
        jvalue x;
        if (strchr(list, ';') != NULL) *strchr(list, ';') = '\0';
        while (first.n < 32 && sdk_held_value(env, &f, "D", &x)) first.f[first.n++] = x.d;
    }
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_enc_value, set ? NULL : &first);
}

/*
 * A LAN search: the cameras bc.sdk.lan.devices gives ("UID IP[ NAME],...": a name else the UID),
 * else none, each a call of every callback registered for the search's command, on the object the
 * app handed in: command, name, IP, port 9000, UID, MAC (empty), type (IPC), one channel.
 */
static void sdk_answer_search(JNIEnv *env, sdk_job *job) {
    char list[4096];
    jint cmd = sdk_cmd_value(env, job->cmdName);
    sdk_callback found[16];
    int n = 0;
    if (!sdk_property(env, "bc.sdk.lan.devices", list, sizeof(list), NULL)) return;
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < sdk_callback_count && n < 16; i++) {
        if (sdk_callbacks[i].cmd == cmd) {
            found[n] = sdk_callbacks[i];
            found[n].cls = (*env)->NewLocalRef(env, sdk_callbacks[i].cls);
            n++;
        }
    }
    pthread_mutex_unlock(&sdk_lock);
    for (char *save = NULL, *e = strtok_r(list, ",", &save); e != NULL; e = strtok_r(NULL, ",", &save)) {
        char uid[64] = "", ip[64] = "", name[256] = "";
        int used = 0;
        if (sscanf(e, " %63s %63s %n", uid, ip, &used) < 2) continue;
        snprintf(name, sizeof(name), "%s", e[used] != '\0' ? e + used : uid);
        const char *bytes[] = {name, ip, uid, ""};
        jint ints[] = {cmd, 9000, 0, 1};
        for (int i = 0; i < n; i++) {
            if (!found[i].isStatic && (job->extra[0].l == NULL || !(*env)->IsInstanceOf(env, job->extra[0].l, found[i].cls))) continue;
            (*env)->PushLocalFrame(env, 16);
            char params[SDK_MAX_ARGS][128];
            int np, nb = 0, ni = 0;
            char rt = sdk_split_sig(found[i].sig, params, SDK_MAX_ARGS, &np);
            jvalue args[SDK_MAX_ARGS];
            for (int k = 0; k < np; k++) {
                if (strcmp(params[k], "[B") == 0 && nb < 4) args[k].l = sdk_string_to_bytes(env, (*env)->NewStringUTF(env, bytes[nb++]));
                else if (strcmp(params[k], "I") == 0 && ni < 4) args[k].i = ints[ni++];
                else args[k] = sdk_plain(env, params[k]);
            }
            sdk_call(env, found[i].isStatic, found[i].cls, job->extra[0].l, found[i].mid, rt, args);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            (*env)->PopLocalFrame(env, NULL);
        }
    }
    for (int i = 0; i < n; i++) (*env)->DeleteLocalRef(env, found[i].cls);
}

/* ---- push: the camera's push type and its registration of the phone with its push server ---- */

/* The camera's push type (nativeGetDevicePushType): bc.sdk.device.pushtype.<uid>, else 1 (HTTP push; 0: the older UDP push). */
static jint sdk_push_type(JNIEnv *env, jint handle, jobject ret) {
    char v[32];
    return sdk_query(env, handle, ret, 0, sdk_device_property(env, handle, "pushtype", v, sizeof(v)) ? atoi(v) : 1, 0, NULL);
}

/*
 * One HTTP request to the push server or the cloud, which under this host is the server the setting
 * bc.cloud.local names (a loopback address only, as the app's own clients take it). Returns the
 * HTTP status, 0 when it could not be reached, -1 when no push server is set.
 */
static int sdk_push_http(JNIEnv *env, const char *method, const char *path, const char *body) {
    char base[256], host[128] = "", request[2048], reply[512];
    int port = 80, status = 0;
    if (!sdk_property(env, "bc.cloud.local", base, sizeof(base), NULL) || base[0] == '\0') return -1;
    const char *h = strstr(base, "://");
    if (sscanf(h != NULL ? h + 3 : base, "%127[^:/]:%d", host, &port) < 1) return -1;
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short) port);
    if (strcmp(host, "localhost") != 0 && strcmp(host, "127.0.0.1") != 0) return -1;
    inet_pton(AF_INET, "127.0.0.1", &addr.sin_addr);
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return 0;
    struct timeval timeout = {10, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout));
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof(timeout));
    int n = snprintf(request, sizeof(request), "%s %s HTTP/1.1\r\nHost: %s:%d\r\nContent-Type: application/json\r\n"
                     "Content-Length: %zu\r\nConnection: close\r\n\r\n%s", method, path, host, port, strlen(body), body);
    if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) == 0 && n > 0 && n < (int) sizeof(request)
            && send(fd, request, (size_t) n, 0) == n) {
        ssize_t got = recv(fd, reply, sizeof(reply) - 1, 0);
        if (got > 0) {
            reply[got] = '\0';
            sscanf(reply, "HTTP/%*s %d", &status);
        }
    }
    close(fd);
    return status;
}

/* What pushOpenCallback hands back: the registration's handle and key (the camera numbers its registrations) and the push UID. */
typedef struct { jint handle; char uid[64]; char key[40]; } sdk_push_reg;

static int sdk_push_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    sdk_push_reg *reg = data;
    (void) cls; (void) method;
    if (k == 2 && sig[0] == 'I') { v->i = reg->handle; return 1; }
    if (k >= 3 && k <= 5 && strcmp(sig, "[B") == 0) {
        v->l = sdk_string_to_bytes(env, (*env)->NewStringUTF(env, k == 3 ? reg->uid : k == 4 ? reg->key : ""));
        return 1;
    }
    return 0;
}

/*
 * Push on (nativeRemotePushOpen hands the camera the phone's client id, its push token and its type):
 * the camera registers the phone with its push server under its push UID (bc.sdk.device.pushuid.<uid>,
 * else its UID): PUT /v1.0/devices/<push UID>/notifications/listeners/<client id> {"clientType",
 * "token"}, and answers E_BC_CMD_PUSH_ADD (pushOpenCallback) with the registration's handle, the push
 * UID, the registration's key and no server of its own (the app's push server). A push server that
 * refuses it or cannot be reached: E_BC_RSP_INVALID. No push server set: the registration is only
 * kept (bc.sdk.device.push.<uid>).
 */
static void sdk_answer_push(JNIEnv *env, sdk_job *job) {
    static jint registrations = 0;
    char client[64] = "", token[512] = "", type[64] = "", path[256], body[768];
    sdk_push_reg reg;
    memset(&reg, 0, sizeof(reg));
    pthread_mutex_lock(&sdk_lock);
    sdk_device *d = sdk_find(job->handle);
    if (d != NULL) memcpy(reg.uid, d->uid, sizeof(reg.uid));
    jobject args[3] = {NULL, NULL, NULL};
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == job->handle && s->native == job->native && s->n >= 4) {
            for (int a = 0; a < 3; a++) args[a] = (*env)->NewLocalRef(env, s->v[a + 1].l);
        }
    }
    pthread_mutex_unlock(&sdk_lock);
    sdk_copy_jstring(env, args[0], client, sizeof(client));
    sdk_copy_jstring(env, args[1], token, sizeof(token));
    sdk_copy_jstring(env, args[2], type, sizeof(type));
    for (int a = 0; a < 3; a++) if (args[a] != NULL) (*env)->DeleteLocalRef(env, args[a]);
    sdk_device_property(env, job->handle, "pushuid", reg.uid, sizeof(reg.uid));
    jint result = job->result;
    if (result == sdk_rsp_ok(env)) {
        snprintf(path, sizeof(path), "/v1.0/devices/%s/notifications/listeners/%s", reg.uid, client);
        snprintf(body, sizeof(body), "{\"clientType\":\"%s\",\"token\":\"%s\"}", type, token);
        int status = sdk_push_http(env, "PUT", path, body);
        if (status >= 0 && (status < 200 || status >= 300)) result = sdk_rsp_invalid(env);
    }
    if (result == sdk_rsp_ok(env)) {
        pthread_mutex_lock(&sdk_lock);
        reg.handle = ++registrations;
        pthread_mutex_unlock(&sdk_lock);
        snprintf(reg.key, sizeof(reg.key), "%08x%08x", (unsigned) rand(), (unsigned) reg.handle);
    }
    sdk_answer_cmd(env, job->cmdName, job->handle, -1, result, sdk_push_value, &reg);
}

/* s as a JSON string's content (quotes and backslashes escaped) into out. */
static void sdk_json_text(const char *s, char *out, size_t size) {
    size_t n = 0;
    for (; *s != '\0' && n + 2 < size; s++) {
        if (*s == '"' || *s == '\\') out[n++] = '\\';
        out[n++] = *s;
    }
    out[n] = '\0';
}

/*
 * Binding to an account (nativeRemoteBindCloud hands the camera the code the app got for it): the
 * camera redeems the code with the cloud, which under this host is the server bc.cloud.local names:
 * POST /v1.0/devices/<uid>/bindings {"code", "title" (its name: the last set, else the one it was
 * added under), "model", "type"}, and answers
 * E_BC_CMD_BIND_CLOUD; a cloud that refuses the code or cannot be reached: E_BC_RSP_INVALID. No
 * cloud set: the code is only kept.
 */
static void sdk_answer_bind(JNIEnv *env, sdk_job *job) {
    char uid[64] = "", code[256] = "", name[64], model[64], type[32], path[160], body[640];
    char jcode[512], jname[128], jmodel[128];
    jobject arg = NULL;
    pthread_mutex_lock(&sdk_lock);
    sdk_device *d = sdk_find(job->handle);
    if (d != NULL) memcpy(uid, d->uid, sizeof(uid));
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == job->handle && s->native == job->native && s->n >= 2) arg = (*env)->NewLocalRef(env, s->v[1].l);
    }
    pthread_mutex_unlock(&sdk_lock);
    sdk_copy_jstring(env, arg, code, sizeof(code));
    if (arg != NULL) (*env)->DeleteLocalRef(env, arg);
    jint result = job->result;
    if (result == sdk_rsp_ok(env)) {
        jvalue set;
        if (sdk_kept(env, "Device", "generalStateCallback", "E_BC_CMD_GET_SYS", 12, job->handle, -1, "Ljava/lang/String;", &set)) {
            sdk_copy_jstring(env, set.l, name, sizeof(name));
            (*env)->DeleteLocalRef(env, set.l);
        } else {
            sdk_fact(env, job->handle, "name", name, sizeof(name));
        }
        sdk_fact(env, job->handle, "model", model, sizeof(model));
        sdk_device_type(env, job->handle, type, sizeof(type));
        sdk_json_text(code, jcode, sizeof(jcode));
        sdk_json_text(name, jname, sizeof(jname));
        sdk_json_text(model, jmodel, sizeof(jmodel));
        snprintf(path, sizeof(path), "/v1.0/devices/%s/bindings", uid);
        snprintf(body, sizeof(body), "{\"code\":\"%s\",\"title\":\"%s\",\"model\":\"%s\",\"type\":\"%s\"}",
                 jcode, jname, jmodel, type);
        int status = sdk_push_http(env, "POST", path, body);
        if (status >= 0 && (status < 200 || status >= 300)) result = sdk_rsp_invalid(env);
    }
    sdk_answer_cmd(env, job->cmdName, job->handle, -1, result, NULL, NULL);
}

/* A camera in AP (hotspot set-up) mode, bc.sdk.device.apmode.<uid> = its hotspot's SSID: needAP 1 and the SSID. */
static int sdk_ap_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    (void) cls; (void) method;
    if (k == 2) { *v = sdk_scalar(1, sig[0]); return 1; }
    if (k == 3 && strcmp(sig, "[B") == 0) { v->l = sdk_string_to_bytes(env, (*env)->NewStringUTF(env, data)); return 1; }
    return 0;
}

/* After a login, a camera in AP mode reports it (E_BC_CMD_GET_AP_MODE_INFO); another reports nothing. */
static void sdk_answer_ap_mode(JNIEnv *env, sdk_job *job) {
    char ssid[256];
    if (sdk_device_property(env, job->handle, "apmode", ssid, sizeof(ssid))) {
        sdk_answer_cmd(env, "E_BC_CMD_GET_AP_MODE_INFO", job->handle, -1, job->result, sdk_ap_value, ssid);
    }
}

/* ---- what a camera has of its own (sdk_own: bc.sdk.device.<what>.<uid>, else plain) ---- */

/* The address the device was added at, else this machine's loopback; its network's gateway (.1). */
static void sdk_device_ip(jint handle, char *ip, size_t size, char *gw, size_t gwSize) {
    ip[0] = '\0';
    pthread_mutex_lock(&sdk_lock);
    sdk_device *d = sdk_find(handle);
    if (d != NULL) snprintf(ip, size, "%s", d->ip);
    pthread_mutex_unlock(&sdk_lock);
    int a, b, c;
    if (sscanf(ip, "%d.%d.%d.%*d", &a, &b, &c) != 3) snprintf(ip, size, "127.0.0.1");
    sscanf(ip, "%d.%d.%d.%*d", &a, &b, &c);
    snprintf(gw, gwSize, "%d.%d.%d.1", a, b, c);
}

/* Field i (by ',') of the camera's own what into out (0: none). */
static int sdk_own_field(JNIEnv *env, jint handle, const char *what, int i, char *out, size_t size) {
    char list[1024];
    const char *plain = NULL;
    for (int k = 0; sdk_own[k].what != NULL; k++) if (strcmp(sdk_own[k].what, what) == 0) plain = sdk_own[k].plain;
    if (!sdk_device_property(env, handle, what, list, sizeof(list))) {
        if (plain == NULL) return 0;
        snprintf(list, sizeof(list), "%s", plain);
    }
    const char *f = list;
    for (int k = 0; k < i && f != NULL; k++) f = strchr(f, ',') != NULL ? strchr(f, ',') + 1 : NULL;
    if (f == NULL) return 0;
    size_t len = strchr(f, ',') != NULL ? (size_t) (strchr(f, ',') - f) : strlen(f);
    if (len >= size) len = size - 1;
    memcpy(out, f, len);
    out[len] = '\0';
    if (strcmp(out, "$ip") == 0 || strcmp(out, "$gw") == 0) {
        char ip[64], gw[64];
        sdk_device_ip(handle, ip, sizeof(ip), gw, sizeof(gw));
        snprintf(out, size, "%s", out[1] == 'i' ? ip : gw);
    }
    return 1;
}

/* The parameter of role "own:<what>:<i>" as signature sig; '*' for a boolean array: the whole grid (fields 0 x 1). */
static int sdk_own_value(JNIEnv *env, jint handle, const char *role, const char *sig, jvalue *v) {
    char what[64], field[1024], w[32], h[32];
    int i;
    if (sscanf(role, "own:%63[^:]:%d", what, &i) != 2 || !sdk_own_field(env, handle, what, i, field, sizeof(field))) return 0;
    if (strcmp(field, "*") == 0 && strcmp(sig, "[Z") == 0 && sdk_own_field(env, handle, what, 0, w, sizeof(w))
            && sdk_own_field(env, handle, what, 1, h, sizeof(h))) {
        jsize n = atoi(w) * atoi(h);
        v->l = (*env)->NewBooleanArray(env, n);
        jboolean on = JNI_TRUE;
        for (jsize k = 0; k < n; k++) (*env)->SetBooleanArrayRegion(env, v->l, k, 1, &on);
        return 1;
    }
    const char *f = field;
    return sdk_held_value(env, &f, sig, v);
}

/* The user version (nativeGetUserVersion): bc.sdk.device.userversion.<uid>, else 1 (users can be added). */
static jint sdk_user_version(JNIEnv *env, jint handle) {
    char v[32];
    return sdk_device_property(env, handle, "userversion", v, sizeof(v)) ? atoi(v) : 1;
}

/* The RF (PIR) sensors (nativeGetRfNumbers): bc.sdk.device.rfnumbers.<uid>, else one with the rF ability. */
static jint sdk_rf_numbers(JNIEnv *env, jint handle) {
    char v[32];
    if (sdk_device_property(env, handle, "rfnumbers", v, sizeof(v))) return atoi(v);
    return sdk_has_ability(env, handle, "rF") ? 1 : 0;
}

/* ---- what a camera keeps of what it is told, beyond the last set: presets, users, its clock, its firmware ---- */

#define SDK_MAX_PRESETS 1024
#define SDK_MAX_USERS 16

static struct { int used; jint handle, channel, id; char name[64]; } sdk_presets[SDK_MAX_PRESETS];
static struct { jint handle; int n; char name[SDK_MAX_USERS][32], password[SDK_MAX_USERS][32]; jint level[SDK_MAX_USERS]; } sdk_users[SDK_MAX_DEVICES];
static struct { jint handle; long offset; } sdk_clocks[SDK_MAX_DEVICES];
static struct { jint handle; char version[64], abilities[128]; } sdk_firmwares[SDK_MAX_DEVICES];

/* The slot of handle in one of the tables above (a free one when it has none; handles are never reused). */
#define SDK_SLOT(table, h) ({ int s_ = 0; \
    while (s_ < SDK_MAX_DEVICES - 1 && table[s_].handle != 0 && table[s_].handle != (h)) s_++; \
    table[s_].handle != (h) ? (memset(&table[s_], 0, sizeof(table[s_])), table[s_].handle = (h), s_) : s_; })

static void sdk_copy_arg(JNIEnv *env, jobject s, char *out, size_t size) {
    out[0] = '\0';
    if (s != NULL) sdk_copy_jstring(env, (jstring) s, out, size);
}

/*
 * A siren sound imported (nativeRemoteImportRingtone: the recording's file and the converted
 * file's name) is the channel's ringtone: the camera keeps it as its held ringtone entry
 * (bc.sdk.device.ringtone.<uid>, getRingtoneFileInfoCallback: channel, size, both names), in
 * place of the channel's earlier one; the size is the imported file's.
 */
static void sdk_keep_ringtone(JNIEnv *env, jint handle, jint channel, jvalue *args) {
    char uid[64], key[128], source[512], adpcm[512], held[4096], kept[4096] = "";
    long size = 0;
    if (!sdk_open_uid(handle, uid, sizeof(uid))) return;
    sdk_copy_arg(env, args[2].l, source, sizeof(source));
    sdk_copy_arg(env, args[3].l, adpcm, sizeof(adpcm));
    FILE *f = fopen(source, "rb");
    if (f != NULL && fseek(f, 0, SEEK_END) == 0) size = ftell(f);
    if (f != NULL) fclose(f);
    if (sdk_device_property(env, handle, "ringtone", held, sizeof(held))) {
        for (char *save = NULL, *e = strtok_r(held, ";", &save); e != NULL; e = strtok_r(NULL, ";", &save)) {
            if (atoi(e) != channel) snprintf(kept + strlen(kept), sizeof(kept) - strlen(kept), "%s;", e);
        }
    }
    snprintf(kept + strlen(kept), sizeof(kept) - strlen(kept), "%d,%ld,%s,%s", channel, size, source, adpcm);
    snprintf(key, sizeof(key), "bc.sdk.device.ringtone.%s", uid);
    sdk_property(env, key, NULL, 0, kept);
}

/* The user list (one admin, "admin" with the password the app logs in with, until told otherwise); the lock held. */
static int sdk_user_slot(jint handle) {
    int u = SDK_SLOT(sdk_users, handle);
    if (sdk_users[u].n == 0) {
        sdk_device *d = sdk_find(handle);
        snprintf(sdk_users[u].name[0], 32, "admin");
        snprintf(sdk_users[u].password[0], 32, "%s", d != NULL ? d->password : "");
        sdk_users[u].level[0] = 1;
        sdk_users[u].n = 1;
    }
    return u;
}

/* The firmware version of a device: the one it was upgraded to, else its own (version, field 2). */
static void sdk_firmware(JNIEnv *env, jint handle, char *out, size_t size) {
    out[0] = '\0';
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_DEVICES; i++) {
        if (sdk_firmwares[i].handle == handle && sdk_firmwares[i].version[0]) snprintf(out, size, "%s", sdk_firmwares[i].version);
    }
    pthread_mutex_unlock(&sdk_lock);
    if (!out[0]) sdk_own_field(env, handle, "version", 2, out, size);
}

static void sdk_set_firmware(jint handle, const char *version) {
    pthread_mutex_lock(&sdk_lock);
    snprintf(sdk_firmwares[SDK_SLOT(sdk_firmwares, handle)].version, 64, "%s", version);
    pthread_mutex_unlock(&sdk_lock);
}

/* The abilities the firmware it was upgraded to is built with (",a,b"), appended to out (none: nothing). */
static void sdk_firmware_abilities(jint handle, char *out, size_t size) {
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_DEVICES; i++) {
        if (sdk_firmwares[i].handle == handle && sdk_firmwares[i].abilities[0]) strncat(out, sdk_firmwares[i].abilities, size - strlen(out) - 1);
    }
    pthread_mutex_unlock(&sdk_lock);
}

/*
 * What a set changes beyond its last arguments (called as it is accepted): a preset saved or
 * removed; the clock (a year of 0 leaves it running as it is: DateAndTimeFragment); the users
 * added (1), deleted (2) or changed (3) (AddUserFragment, AdminModifyOtherUserFragment,
 * UserModifyFragment); a firmware file: the camera runs the version its package is named with
 * (NAME_<version>.pak, as the vendor's server names them), after its restart; a package built for
 * abilities names them after its version (NAME_<version>+<ability>[+<ability>].pak, e.g. +cloud,
 * as the cloud names the firmware it publishes for its scene): the camera then reports them too.
 */
static void sdk_on_set(JNIEnv *env, int native, jint handle, jint channel, jvalue *args) {
    const char *name = sdk_cmd_table[native].native;
    if (strcmp(name, "nativeRemoteSetPreset") == 0 || strcmp(name, "nativeRemoteRemovePreset") == 0) {
        char preset[64];
        int set = strcmp(name, "nativeRemoteSetPreset") == 0;
        sdk_copy_arg(env, set ? args[3].l : NULL, preset, sizeof(preset));
        pthread_mutex_lock(&sdk_lock);
        int p = -1;
        for (int i = 0; i < SDK_MAX_PRESETS; i++) {
            if (sdk_presets[i].used && sdk_presets[i].handle == handle && sdk_presets[i].channel == channel && sdk_presets[i].id == args[2].i) p = i;
            if (p < 0 && !sdk_presets[i].used) p = i;
        }
        sdk_presets[p].used = 1;
        sdk_presets[p].handle = handle;
        sdk_presets[p].channel = channel;
        sdk_presets[p].id = args[2].i;
        snprintf(sdk_presets[p].name, sizeof(sdk_presets[p].name), "%s", preset);
        pthread_mutex_unlock(&sdk_lock);
    } else if (strcmp(name, "nativeRemoteImportRingtone") == 0) {
        sdk_keep_ringtone(env, handle, channel, args);
    } else if (strncmp(name, "nativeSetSysGeneralCfg", 22) == 0 && args[5].i != 0) {
        struct tm t;
        memset(&t, 0, sizeof(t));
        t.tm_year = args[5].i - 1900; t.tm_mon = args[6].i - 1; t.tm_mday = args[7].i;
        t.tm_hour = args[8].i; t.tm_min = args[9].i; t.tm_sec = args[10].i; t.tm_isdst = -1;
        long offset = (long) (mktime(&t) - time(NULL));
        pthread_mutex_lock(&sdk_lock);
        sdk_clocks[SDK_SLOT(sdk_clocks, handle)].offset = offset;
        pthread_mutex_unlock(&sdk_lock);
    } else if (strcmp(name, "nativeSetUserCfg") == 0 && args[1].l != NULL) {
        jsize n = (*env)->GetArrayLength(env, (jarray) args[1].l);
        for (jsize i = 0; i < n; i++) {
            char user[32], password[32];
            jint op = 0, level = 0;
            jobject s = (*env)->GetObjectArrayElement(env, (jobjectArray) args[1].l, i);
            sdk_copy_arg(env, s, user, sizeof(user));
            s = args[2].l != NULL && i < (*env)->GetArrayLength(env, (jarray) args[2].l) ? (*env)->GetObjectArrayElement(env, (jobjectArray) args[2].l, i) : NULL;
            sdk_copy_arg(env, s, password, sizeof(password));
            if (args[3].l != NULL && i < (*env)->GetArrayLength(env, (jarray) args[3].l)) (*env)->GetIntArrayRegion(env, args[3].l, i, 1, &op);
            if (args[4].l != NULL && i < (*env)->GetArrayLength(env, (jarray) args[4].l)) (*env)->GetIntArrayRegion(env, args[4].l, i, 1, &level);
            pthread_mutex_lock(&sdk_lock);
            int u = sdk_user_slot(handle), k = 0;
            while (k < sdk_users[u].n && strcmp(sdk_users[u].name[k], user) != 0) k++;
            if (op == 1 && k == sdk_users[u].n && k < SDK_MAX_USERS) sdk_users[u].n++;
            if ((op == 1 || op == 3) && k < sdk_users[u].n) {
                snprintf(sdk_users[u].name[k], 32, "%s", user);
                snprintf(sdk_users[u].password[k], 32, "%s", password);
                sdk_users[u].level[k] = level;
            } else if (op == 2 && k < sdk_users[u].n && k > 0) {
                for (int j = k; j + 1 < sdk_users[u].n; j++) {
                    memcpy(sdk_users[u].name[j], sdk_users[u].name[j + 1], 32);
                    memcpy(sdk_users[u].password[j], sdk_users[u].password[j + 1], 32);
                    sdk_users[u].level[j] = sdk_users[u].level[j + 1];
                }
                sdk_users[u].n--;
            }
            pthread_mutex_unlock(&sdk_lock);
        }
    } else if (strcmp(name, "nativeUpgradeFirmware") == 0) {
        char path[512], *base, *dot;
        sdk_copy_arg(env, args[1].l, path, sizeof(path));
        base = strrchr(path, '/') != NULL ? strrchr(path, '/') + 1 : path;
        if ((dot = strrchr(base, '.')) != NULL) *dot = '\0';
        if (strrchr(base, '_') != NULL) base = strrchr(base, '_') + 1;
        char *plus = strchr(base, '+');
        if (plus != NULL && plus > base) {   /* "+a+b": abilities ",a,b" */
            pthread_mutex_lock(&sdk_lock);
            char *abilities = sdk_firmwares[SDK_SLOT(sdk_firmwares, handle)].abilities;
            snprintf(abilities, 128, "%s", plus);
            for (char *c = abilities; (c = strchr(c, '+')) != NULL; ) *c = ',';
            pthread_mutex_unlock(&sdk_lock);
        }
        if (plus != NULL) *plus = '\0';
        if (*base) sdk_set_firmware(handle, base);
    }
}

/* Values for some of an answer's parameters: at[i].k the parameter, a text (a String or byte[]) or a number. */
typedef struct { int n; struct { int k; const char *text; jint number; } at[8]; } sdk_values;

static int sdk_values_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    const sdk_values *a = data;
    (void) cls; (void) method;
    for (int i = 0; i < a->n; i++) {
        if (a->at[i].k != k) continue;
        if (a->at[i].text != NULL) {
            jstring s = (*env)->NewStringUTF(env, a->at[i].text);
            v->l = strcmp(sig, "[B") == 0 ? sdk_string_to_bytes(env, s) : s;
        } else {
            *v = sdk_scalar(a->at[i].number, sig[0]);
        }
        return 1;
    }
    return 0;
}

/*
 * The PTZ presets (presetGetCallback: id, name, bExisted): one answer a slot, 0 to 63, with the
 * preset's name or none, bExisted on the last, when the list is whole. The camera's own presets
 * are bc.sdk.device.presets.<uid> ("id,name;..."), then what the app saved or removed.
 */
static void sdk_answer_presets(JNIEnv *env, sdk_job *job) {
    static char names[64][64];
    char list[4096];
    memset(names, 0, sizeof(names));
    if (sdk_device_property(env, job->handle, "presets", list, sizeof(list))) {
        for (char *save = NULL, *e = strtok_r(list, ";", &save); e != NULL; e = strtok_r(NULL, ";", &save)) {
            int id = -1;
            char name[64] = "";
            if (sscanf(e, " %d,%63[^;]", &id, name) >= 1 && id >= 0 && id < 64) snprintf(names[id], 64, "%s", name);
        }
    }
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_PRESETS; i++) {
        if (sdk_presets[i].used && sdk_presets[i].handle == job->handle && sdk_presets[i].channel == job->channel
                && sdk_presets[i].id >= 0 && sdk_presets[i].id < 64) snprintf(names[sdk_presets[i].id], 64, "%s", sdk_presets[i].name);
    }
    pthread_mutex_unlock(&sdk_lock);
    int n = job->result == sdk_rsp_ok(env) ? 64 : 1;
    for (int id = 0; id < n; id++) {
        sdk_values a = {3, {{2, NULL, id}, {3, names[id], 0}, {4, NULL, id == n - 1}}};
        sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_values_value, &a);
    }
}

/* The camera's clock (generalStateCallback's year to second): this machine's, running from the login, moved by a set. */
static void sdk_answer_clock(JNIEnv *env, sdk_job *job) {
    long offset = 0;
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_DEVICES; i++) if (sdk_clocks[i].handle == job->handle) offset = sdk_clocks[i].offset;
    pthread_mutex_unlock(&sdk_lock);
    time_t now = time(NULL) + offset;
    struct tm t;
    localtime_r(&now, &t);
    sdk_values a = {6, {{6, NULL, t.tm_year + 1900}, {7, NULL, t.tm_mon + 1}, {8, NULL, t.tm_mday}, {9, NULL, t.tm_hour},
                        {10, NULL, t.tm_min}, {11, NULL, t.tm_sec}}};
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_values_value, &a);
}

/* The version (systemCallback): the firmware it runs (the one it was upgraded to, else its own). */
static void sdk_answer_version(JNIEnv *env, sdk_job *job) {
    char fw[64];
    sdk_firmware(env, job->handle, fw, sizeof(fw));
    sdk_values a = {1, {{8, fw, 0}}};
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_values_value, &a);
}

/*
 * The Wi-Fi settings: first the networks the camera sees (wifiUdidListCallback, what it holds:
 * bc.sdk.device.wifilist.<uid>, else its plain list), then the settings with their count (listSize).
 */
static void sdk_answer_wifi(JNIEnv *env, sdk_job *job) {
    char list[4096];
    int n = 0;
    const sdk_held_entry *held = sdk_held_of("Device", "wifiUdidListCallback");
    if (job->result == sdk_rsp_ok(env) && held != NULL && sdk_held_list(env, job->handle, held, list, sizeof(list))) {
        for (char *save = NULL, *e = strtok_r(list, ";", &save); e != NULL; e = strtok_r(NULL, ";", &save)) n++;
        sdk_answer_cmd(env, "E_BC_CMD_GET_WIFI_INFO_UID_LIST_CALLBACK", job->handle, -1, job->result, NULL, NULL);
    }
    sdk_values a = {1, {{8, NULL, n}}};
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_values_value, &a);
}

/* The users (deviceGetUserInfoItemCallback: index, count, name, password, ..., priority): one answer a user. */
static void sdk_answer_users(JNIEnv *env, sdk_job *job) {
    char name[SDK_MAX_USERS][32], password[SDK_MAX_USERS][32];
    jint level[SDK_MAX_USERS];
    pthread_mutex_lock(&sdk_lock);
    int u = sdk_user_slot(job->handle), n = sdk_users[u].n;
    memcpy(name, sdk_users[u].name, sizeof(name));
    memcpy(password, sdk_users[u].password, sizeof(password));
    memcpy(level, sdk_users[u].level, sizeof(level));
    pthread_mutex_unlock(&sdk_lock);
    for (int i = 0; i < n; i++) {
        sdk_values a = {5, {{2, NULL, i}, {3, NULL, n}, {4, name[i], 0}, {5, password[i], 0}, {11, NULL, level[i]}}};
        sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, sdk_values_value, &a);
    }
}

static void sdk_answer_stream_open(JNIEnv *env, sdk_job *job);
static void sdk_answer_download(JNIEnv *env, sdk_job *job);
static void sdk_answer_snap(JNIEnv *env, sdk_job *job);

/* the commands whose answer carries more than what the last set kept (the streams', downloads' and snapshots': JniAPI_media.h) */
static const struct { const char *cmd; void (*answer)(JNIEnv *, sdk_job *); } sdk_special_answers[] = {
    {"E_BC_CMD_PUSH_ADD", sdk_answer_push},
    {"E_BC_CMD_BIND_CLOUD", sdk_answer_bind},
    {"E_BC_CMD_GET_COVER", sdk_answer_covers},
    {"E_BC_CMD_GET_COMPRESS", sdk_answer_encode},
    {"E_BC_CMD_SEARCH_RECFILES", sdk_answer_records},
    {"E_BC_CMD_GET_RECFILEDATE", sdk_answer_record_days},
    {"E_BC_CMD_TIMELAPSE_DOWNLOAD", sdk_answer_timelapse_download},
    {"E_BC_CMD_TIMELAPSE_MP4_SEARCH", sdk_answer_timelapse_files},
    {"E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE", sdk_answer_timelapse_files},
    {"E_BC_CMD_TIMELAPSE_DATE_SEARCH", sdk_answer_timelapse_days},
    {"E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN", sdk_answer_timelapse_open},
    {"E_BC_CMD_GET_ONLINE_UPDATE_STATUS", sdk_answer_update_status},
    {"E_BC_CMD_REALPLAY", sdk_answer_stream_open},
    {"E_BC_CMD_PLAYBACKBYTIME", sdk_answer_stream_open},
    {"E_BC_CMD_DOWNLOAD_CUT", sdk_answer_download},
    {"E_BC_CMD_SNAP", sdk_answer_snap},
    {"E_BC_CMD_CROP_SNAP", sdk_answer_snap},
    {"E_BC_CMD_GET_PRESET", sdk_answer_presets},
    {"E_BC_CMD_GET_SYS", sdk_answer_clock},
    {"E_BC_CMD_GET_VERSION", sdk_answer_version},
    {"E_BC_CMD_GET_WIFI_INFO", sdk_answer_wifi},
    {"E_BC_CMD_GET_USERCFG", sdk_answer_users},
};

static void sdk_run_job(JNIEnv *env, sdk_job *job) {
    for (size_t i = 0; job->cmdName != NULL && i < sizeof(sdk_special_answers) / sizeof(sdk_special_answers[0]); i++) {
        if (strcmp(job->cmdName, sdk_special_answers[i].cmd) == 0) {
            sdk_special_answers[i].answer(env, job);
            return;
        }
    }
    if (job->kind == SDK_JOB_SEARCH) {
        sdk_answer_search(env, job);
        return;
    }
    if (job->kind == SDK_JOB_ABILITY) {
        if (sdk_is_open(job->handle) != 1) return;
        sdk_answer_cmd(env, "E_BC_CMD_GET_ABILITY", job->handle, -1, job->result, NULL, NULL);
        sdk_answer_ap_mode(env, job);
        return;
    }
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, NULL, NULL);
}

/* The UID type of a camera (nativeGetDeviceUIDType): bc.sdk.device.uidtype.<uid>, else 0. */
static jint sdk_uid_type(JNIEnv *env, jstring uid) {
    char cuid[64], key[128], v[32];
    sdk_copy_jstring(env, uid, cuid, sizeof(cuid));
    snprintf(key, sizeof(key), "bc.sdk.device.uidtype.%s", cuid);
    return sdk_property(env, key, v, sizeof(v), NULL) ? atoi(v) : 0;
}

/*
 * The smart-home features (nativeGetSmarthomeAbility hands in the device, whose
 * getSmartHomeAbilityCallback it calls at once, one call a feature): bc.sdk.device.smarthome.<uid> =
 * "index,count,name,value,version;..."; none: false.
 */
static jboolean sdk_smarthome(JNIEnv *env, jint handle, jobject device) {
    static const char *sigs[] = {"I", "I", "Ljava/lang/String;", "I", "I"};
    char list[4096];
    int n = 0;
    if (device == NULL || !sdk_device_property(env, handle, "smarthome", list, sizeof(list))) return JNI_FALSE;
    jclass cls = (*env)->GetObjectClass(env, device);
    jmethodID mid = (*env)->GetMethodID(env, cls, "getSmartHomeAbilityCallback", "(IILjava/lang/String;II)V");
    if (mid == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    for (char *save = NULL, *e = strtok_r(list, ";", &save); e != NULL; e = strtok_r(NULL, ";", &save), n++) {
        jvalue a[5];
        const char *f = e;
        for (int k = 0; k < 5; k++) {
            if (!sdk_held_value(env, &f, sigs[k], &a[k])) a[k] = sdk_plain(env, sigs[k]);
        }
        (*env)->CallVoidMethodA(env, device, mid, a);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
    }
    (*env)->DeleteLocalRef(env, cls);
    return n > 0;
}

/* The version of the camera's RF alarm (nativeGetRFVersion): bc.sdk.device.rfversion.<uid>, else 0. */
static jint sdk_rf_version(JNIEnv *env, jint handle, jobject ret) {
    char v[32];
    return sdk_query(env, handle, ret, 0, sdk_device_property(env, handle, "rfversion", v, sizeof(v)) ? atoi(v) : 0, 0, NULL);
}

/*
 * What a camera tells of itself by its UID (nativeGetSongDeviceInfo hands in the UID and the device
 * or channel, whose songDeviceInfoCallback it calls at once): bc.sdk.device.songinfo.<uid> =
 * "isSupportQRCode,isBatteryDevice,songP2PType"; none: 0,0,0 (no QR code, not a battery camera).
 */
static jint sdk_song_info(JNIEnv *env, jstring uid, jobject obj) {
    char cuid[64], key[128], info[256] = "0,0,0";
    if (obj == NULL) return sdk_rsp_invalid(env);
    sdk_copy_jstring(env, uid, cuid, sizeof(cuid));
    snprintf(key, sizeof(key), "bc.sdk.device.songinfo.%s", cuid);
    sdk_property(env, key, info, sizeof(info), NULL);
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, "songDeviceInfoCallback", "(III)V");
    if (mid == NULL) {
        (*env)->ExceptionClear(env);
        return sdk_rsp_invalid(env);
    }
    jvalue a[3];
    const char *f = info;
    for (int k = 0; k < 3; k++) {
        if (!sdk_held_value(env, &f, "I", &a[k])) a[k].i = 0;
    }
    (*env)->CallVoidMethodA(env, obj, mid, a);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
    return sdk_rsp_ok(env);
}
