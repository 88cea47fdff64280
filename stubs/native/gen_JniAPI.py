#!/usr/bin/env python3
"""Writes JniAPI.c, the stand-in for the camera SDK's libJniAPI, from the native declarations of
src/main/java/com/android/bc/api/JniAPI.java: every native method gets its JNI function (name
mangled as the JVM looks it up). The methods that keep the devices go to JniAPI_state.h; those
that ask what the camera is or can do, and the commands the camera answers (found in the app's
code by gen_camera.py), to JniAPI_answer.h; the streams, their frames, recordings and downloads to
JniAPI_media.h; the rest answer a plain value: 0 (the SDK's OK code) for int, false for boolean,
an empty string or byte array.
Run from the project root: python3 stubs/native/gen_JniAPI.py (with --unlinked: it lists the set/get
pairs that no rule links, and writes nothing)
"""
import re
import os
import sys

import gen_camera

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
SRC = os.path.join(ROOT, 'src/main/java/com/android/bc/api/JniAPI.java')
OUT = os.path.join(ROOT, 'stubs/native/JniAPI.c')
CLASS = 'com.android.bc.api.JniAPI'

JNI_TYPES = {
    'void': 'void', 'int': 'jint', 'boolean': 'jboolean', 'long': 'jlong', 'float': 'jfloat',
    'double': 'jdouble', 'byte': 'jbyte', 'short': 'jshort', 'char': 'jchar',
    'String': 'jstring', 'Class': 'jclass',
    'int[]': 'jintArray', 'long[]': 'jlongArray', 'byte[]': 'jbyteArray',
    'boolean[]': 'jbooleanArray', 'float[]': 'jfloatArray', 'short[]': 'jshortArray',
}

DEFAULT_RETURN = {
    'void': None,
    'int': 'return sdk_rsp_ok(env);',
    'boolean': 'return JNI_FALSE;',
    'String': 'return (*env)->NewStringUTF(env, "");',
    'byte[]': 'return (*env)->NewByteArray(env, 0);',
}

# bodies that keep the devices, answer their opening and keep what a device is told or reports;
# parameters by their declared names
SPECIAL = {
    'nativeGetDevice': 'return sdk_new_device(env, NULL, JNI_FALSE);',
    'nativeAddDevice': 'return sdk_set_ip(env, sdk_add_device(env, device, needAutoOpen, userPassword, inServerAddr, uid), userName);',
    'nativeModifyDevice': 'return sdk_set_ip(env, sdk_modify_device(env, devicePointer, device, userPassword, inServerAddr, uid), userName);',
    'nativeSetChannelObj': 'return sdk_set_channel_obj(env, devicePointer, channelNumber, channel);',
    'nativeDeleteChannelObj': 'return sdk_set_channel_obj(env, devicePointer, channelNumber, NULL);',
    'nativeGetDeviceChannelCount': 'return sdk_query(env, devicePointer, listener, 0, sdk_channel_count(env, devicePointer), 0, NULL);',
    'nativeGetDeviceType': 'return sdk_query_type(env, devicePointer, value, NULL);',
    'nativeGetIsIPC': 'return sdk_query_type(env, devicePointer, value, "IPC");',
    'nativeGetIsNVR': 'return sdk_query_type(env, devicePointer, value, "NVR");',
    'nativeGetHasAdminPermission': 'return sdk_query(env, devicePointer, value, 1, 0, JNI_TRUE, NULL);',
    'nativeGetDeviceUID': 'return sdk_query_uid(env, devicePointer, listener);',
    'nativeGetDeviceUIDType': 'return sdk_uid_type(env, uid);',
    'nativeGetRFVersion': 'return sdk_rf_version(env, devicePointer, value);',
    'nativeGetSongDeviceInfo': 'return sdk_song_info(env, uid, versionData);',
    'nativeForceUserPassword': 'return sdk_force_password(env, devicePointer, password);',
    'nativeSetDeviceObj': 'return sdk_set_device_obj(env, devicePointer, device) ? sdk_rsp_ok(env) : sdk_rsp_invalid(env);',
    'nativeDeleteDeviceObj': 'sdk_set_device_obj(env, devicePointer, NULL);\n    return sdk_rsp_ok(env);',
    'nativeSetDeviceNeedAutoOpen': 'return sdk_set_auto_open(devicePointer, needAutoOpen) ? sdk_rsp_ok(env) : sdk_rsp_invalid(env);',
    'nativeDeviceForceOpen': 'return sdk_open(env, devicePointer);',
    'nativeDeviceForceClose': 'return sdk_close(env, devicePointer);',
    'nativeGetDeviceState': 'return sdk_get_state(env, devicePointer, listener);',
    'nativeStartDevicesAutoOpen': 'return sdk_auto_open(env);',
    'nativeRemoveDevice': 'sdk_forget_device(env, devicePointer);\n    sdk_remove_device(env, devicePointer);\n    return sdk_rsp_ok(env);',
    'nativeRemoveAllDevices': 'sdk_remove_all_devices(env);\n    return sdk_rsp_ok(env);',
    'nativeGetDeviceCount': 'return sdk_device_count();',
    'nativeJniRelease': 'sdk_remove_all_devices(env);',
    'nativeGetIsLiveOpen': 'return sdk_get_stream(env, devicePointer, channelNumber, 0, value);',
    'nativeGetIsLiveRecording': 'return sdk_get_stream(env, devicePointer, channelNumber, 1, value);',
    'nativeAddCallBackMethod': 'return sdk_add_callback(env, devicePointer, classCallBack, callBackName, callBackParameter);',
    'nativeRemotePushOpen': 'return sdk_push_open(env, devicePointer, pushToken, phoneType, clientId);',
    'nativeGetDevicePushType': 'return sdk_push_type(env, devicePointer, listener);',
    'nativeGetSmarthomeAbility': 'return sdk_smarthome(env, devicePointer, device);',
    'nativeGetUserVersion': 'return sdk_user_version(env, devicePointer);',
    'nativeGetRfNumbers': 'return sdk_rf_numbers(env, devicePointer);',
}

# the streams, their frames and recordings, downloads (JniAPI_media.h)
SPECIAL.update({
    'nativeLiveOpen': 'return sdk_media_open(env, devicePointer, channelNumber, 0, historyFlag, 1);',
    'nativeLiveClose': 'return sdk_media_close(env, devicePointer, channelNumber, 0);',
    'nativeStartLiveRecord': 'return sdk_media_record(env, devicePointer, channelNumber, 0, 1);',
    'nativeStopLiveRecord': 'return sdk_media_record(env, devicePointer, channelNumber, 0, 0);',
    'nativeBasePlaybackOpen': 'return sdk_media_open(env, devicePointer, channelNumber, 1, historyFlag, playbackSpeed);',
    'nativePlaybackStart': 'return sdk_playback_state(env, devicePointer, channelNumber, 2);',
    'nativePlaybackPause': 'return sdk_playback_state(env, devicePointer, channelNumber, 3);',
    'nativePlaybackStop': 'return sdk_media_close(env, devicePointer, channelNumber, 1);',
    'nativePlaybackClose': 'return sdk_media_close(env, devicePointer, channelNumber, 1);',
    'nativePlaybackSeek': 'return sdk_playback_seek(env, devicePointer);',
    'nativeGetPlaybackState': 'return sdk_playback_query(env, devicePointer, channelNumber, 0, value);',
    'nativeGetIsPlaybackOpen': 'return sdk_playback_query(env, devicePointer, channelNumber, 1, value);',
    'nativeGetIsPlaybackRecording': 'return sdk_playback_query(env, devicePointer, channelNumber, 2, value);',
    'nativeAudioTalkOpen': 'return sdk_talk(env, devicePointer, channelNumber, 2);',
    'nativeAudioTalkClose': 'return sdk_talk(env, devicePointer, channelNumber, 0);',
    'nativeGetAudioTalkState': 'return sdk_talk_query(env, devicePointer, channelNumber, value);',
    'nativeStartPlaybackRecord': 'return sdk_media_record(env, devicePointer, channelNumber, 1, 1);',
    'nativeStopPlaybackRecord': 'return sdk_media_record(env, devicePointer, channelNumber, 1, 0);',
    'nativeSetChannelPreviewFrameObj': 'return sdk_set_frame_obj(env, devicePointer, channelNumber, 0, channel);',
    'nativeDeleteChannelPreviewFrameObj': 'return sdk_set_frame_obj(env, devicePointer, channelNumber, 0, NULL);',
    'nativeSetChannelPlaybackFrameObj': 'return sdk_set_frame_obj(env, devicePointer, channelNumber, 1, playbackFrameObj);',
    'nativeDeleteChannelPlaybackFrameObj': 'return sdk_set_frame_obj(env, devicePointer, channelNumber, 1, NULL);',
    'nativeSetRecordFolder': 'return sdk_set_record_folder(env, recordFolder);',
    'nativeGetTotalBitrate': 'return sdk_total_bitrate();',
    'nativeGetIsDownloading': 'return sdk_downloading(devicePointer);',
    'nativeStopDownload': 'return sdk_stop_download(env, devicePointer);',
    'nativeYUV420TORGB32': 'return sdk_yuv_to_rgb(env, yuvWidth, yuvHeight, index, y420sp, rgb32, faceInfo);',
    'nativeMp4Merge': 'return sdk_mp4_merge(env, asPhotoFile, iPhotoCount, sVideoPath, nWidth, nHeight);',
})

# natives answered at once on the caller's thread, not as a command from the stand-in's thread
AT_ONCE = {
    'nativeGetEncodeTable': 'return sdk_encode_table_now(env, devicePointer, channelId);',
}

# natives that search for cameras (answered through the search callback; see JniAPI_answer.h)
SEARCHES = {
    'nativeDeviceSearchOnce': 'return sdk_search(env, "E_BC_CMD_DEVICE_FORCE_SEARCH", deviceList);',
    'nativeSongP2PDeviceSearchOnce': 'return sdk_search(env, "E_BC_CMD_DEVICE_FORCE_SEARCH", listener);',
    'nativeStartDeviceSearchLoop': 'return sdk_search(env, "E_BC_CMD_DEVICE_AUTO_SEARCH", SearchResultFun);',
}

# natives that ask what the camera can do: nativeGet[Is][Support]X[FromSDK] -> ability "x"
ABILITY = re.compile(r'^nativeGet(?:IsSupport|Support|Is(?=WifiIPC|BatteryCamera))(\w+?)(?:FromSDK)?$')

TYPE_CODES = {'int': 'I ', 'boolean': 'Z ', 'long': 'J ', 'float': 'F ', 'double': 'D ', 'byte': 'B ',
              'short': 'S ', 'char': 'C ', 'String': 'T ', 'byte[]': '[B', 'int[]': '[I', 'long[]': '[J',
              'boolean[]': '[Z', 'float[]': '[F', 'short[]': '[S', 'String[]': '[T'}
JVALUE = {'I ': 'i', 'Z ': 'z', 'J ': 'j', 'F ': 'f', 'D ': 'd', 'B ': 'b', 'S ': 's', 'C ': 'c'}


def type_code(t):
    return TYPE_CODES.get(t, '[O' if t.endswith('[]') else 'O ')


def ability_body(ret, name, ps):
    m = ABILITY.match(name)
    if not m or ret not in ('boolean', 'int'):
        return None
    ability = m.group(1)[0].lower() + m.group(1)[1:]
    if ret == 'boolean':
        return 'return sdk_has_ability(env, %s, "%s");' % (ps[0][1], ability)
    if ps and ps[-1][0] == 'Object':
        return 'return sdk_query_ability(env, %s, %s, "%s");' % (ps[0][1], ps[-1][1], ability)
    return None


def handle_index(ps):
    """The device's handle among a native's parameters: the first, else the int named devicePointer."""
    names = [n for t, n in ps if t == 'int']
    return 0 if ps[0][0] == 'int' else [n for _, n in ps].index('devicePointer') if 'devicePointer' in names else -1


def command_body(index, ps, special):
    """Keeps the arguments and answers the command (after a special body that answers OK)."""
    lines = []
    if special:
        body = special.replace('return ', 'jint first = ', 1) if special.startswith('return ') else special
        lines.append(body)
        lines.append('    if (first != sdk_rsp_ok(env)) return first;')
    lines.append('    jvalue a[%d];' % max(1, len(ps)))
    for i, (t, n) in enumerate(ps):
        code = type_code(t)
        lines.append('    a[%d].%s = %s;' % (i, JVALUE.get(code, 'l'), n))
    lines.append('    return sdk_command(env, %d, %s, %d, a);' % (index, ps[handle_index(ps)][1], len(ps)))
    return '\n'.join(l if l.startswith('    ') else '    ' + l for l in lines).lstrip()


def c_str(s):
    return '"%s"' % s if s is not None else 'NULL'


def tables(decls, reg, cb_params, table, rules, answered):
    """The generated tables JniAPI_answer.h reads."""
    out = ['typedef struct { const char *native; const char *cmd; int channelArg; const char *types; } sdk_cmd_entry;',
           'typedef struct { const char *cls; const char *method; const char *cmd; int param; int native; int arg; } sdk_rule;',
           'typedef struct { const char *cls; const char *method; int param; const char *role; } sdk_role;',
           'typedef struct { const char *cls; const char *method; const char *what; const char *ability; const char *plain; } sdk_held_entry;',
           'typedef struct { int native; int arg; } sdk_echo_arg;',
           'typedef struct { int native; int arg; const char *cmd; const char *needs; } sdk_test;',
           'typedef struct { const char *what; const char *plain; } sdk_own_entry;',
           '',
           '/* the natives that are answered, and their commands (from the app\'s code: see gen_camera.py) */',
           'static const sdk_cmd_entry sdk_cmd_table[] = {']
    echo = gen_camera.command_indexes(decls)
    for name, ps in answered:
        out.append('    {"%s", "%s", %d, "%s"},' % (name, table[name], gen_camera.channel_index(ps, echo.get(name, -1)),
                                                  ''.join(type_code(t) for t, _ in ps)))
    out.append('    {NULL, NULL, -1, NULL}')
    out.append('};')
    index = {name: i for i, (name, _) in enumerate(answered)}
    out.append('')
    out.append('/* a get-callback\'s parameter and the set native\'s argument that carries it (matched by name) */')
    out.append('static const sdk_rule sdk_rules[] = {')
    for cls, meth, cmd, i, nat, j in rules:
        if nat in index:
            out.append('    {"%s", "%s", "%s", %d, %d, %d},' % (cls, meth, cmd, i, index[nat], j))
    out.append('    {NULL, NULL, NULL, 0, 0, 0}')
    out.append('};')
    out.append('')
    out.append('/* the callbacks\' parameters that carry the command, its answer code, or what the camera is */')
    out.append('static const sdk_role sdk_roles[] = {')
    for (cls, meth), ps in sorted(cb_params.items()):
        for i, (t, n) in enumerate(ps):
            role = gen_camera.FACTS.get((cls, meth, n))
            if role is None and t == 'int' and i == 0 and n.lower() in gen_camera.CMD_NAMES:
                role = 'cmd'
            if role is None and t == 'int' and i == 1 and n.lower() in gen_camera.RSP_NAMES:
                role = 'rsp'
            if role is None and t == 'int[]' and n.lower() in ('timetable', 'itimetable', 'timekey'):
                role = 'week'
            if role:
                out.append('    {"%s", "%s", %d, "%s"},' % (cls, meth, i, role))
    out.append('    {NULL, NULL, 0, NULL}')
    out.append('};')
    out.append('')
    out.append('/* callbacks answered with what the camera holds (bc.sdk.device.<what>.<uid>) when it is given */')
    out.append('static const sdk_held_entry sdk_held[] = {')
    for (cls, meth), what in sorted(gen_camera.HELD.items()):
        ability, plain = gen_camera.HELD_PLAIN.get(what, (None, None))
        out.append('    {"%s", "%s", "%s", %s, %s},' % (cls, meth, what, c_str(ability), c_str(plain)))
    out.append('    {NULL, NULL, NULL, NULL, NULL}')
    out.append('};')
    out.append('')
    out.append('/* the argument an answer names back: a command index the app passed, a preset id (job->echo) */')
    out.append('static const sdk_echo_arg sdk_echo_args[] = {')
    for name, arg in sorted(echo.items()):
        if name in index:
            out.append('    {%d, %d},' % (index[name], arg))
    out.append('    {-1, -1}')
    out.append('};')
    out.append('')
    out.append('/* set natives the app also sends as a test: the argument that says so, the test\'s command, what it needs filled */')
    out.append('static const sdk_test sdk_tests[] = {')
    for name, (arg, cmd, needs) in sorted(gen_camera.TESTS.items()):
        out.append('    {%d, %d, "%s", "%s"},' % (index[name], arg, cmd, needs))
    out.append('    {-1, -1, NULL, NULL}')
    out.append('};')
    out.append('')
    out.append('/* what a camera has of its own (bc.sdk.device.<what>.<uid>, else plain): roles own:<what>:<field> */')
    out.append('static const sdk_own_entry sdk_own[] = {')
    for what, (_, _, _, plain) in sorted(gen_camera.OWN.items()):
        out.append('    {"%s", "%s"},' % (what, plain))
    out.append('    {NULL, NULL}')
    out.append('};')
    out.append('')
    return out


def jni_type(t):
    if t in JNI_TYPES:
        return JNI_TYPES[t]
    if t.endswith('[]'):
        return 'jobjectArray'
    return 'jobject'


def mangle(s):
    out = []
    for ch in s:
        if ch == '.' or ch == '/':
            out.append('_')
        elif ch == '_':
            out.append('_1')
        elif ch == ';':
            out.append('_2')
        elif ch == '[':
            out.append('_3')
        elif ch.isascii() and ch.isalnum():
            out.append(ch)
        else:
            out.append('_0%04x' % ord(ch))
    return ''.join(out)


def parse():
    src = open(SRC, encoding='utf-8').read()
    src = re.sub(r'/\*.*?\*/', '', src, flags=re.S)
    src = re.sub(r'//[^\n]*', '', src)
    decls = []
    for m in re.finditer(r'\b(?:public\s+)?(?:static\s+native|native\s+static)\s+([\w\[\]<>.]+)\s+(\w+)\s*\(([^)]*)\)\s*;', src):
        ret, name, params = m.group(1), m.group(2), m.group(3)
        ps = []
        for p in [x.strip() for x in params.split(',') if x.strip()]:
            p = re.sub(r'\s+', ' ', p)
            t, n = p.rsplit(' ', 1)
            ps.append((t.replace(' ', ''), n))
        decls.append((ret, name, ps))
    return decls


def main():
    decls = parse()
    names = [d[1] for d in decls]
    assert len(names) == len(set(names)), 'overloaded natives need signature mangling'
    lines = [
        '/*',
        ' * Stands in for the camera SDK\'s JNI library libJniAPI: every native method of',
        ' * com.android.bc.api.JniAPI. Devices and their opening are kept in JniAPI_state.h; what a plain',
        ' * camera answers (its abilities, the commands through the app\'s registered callbacks) in',
        ' * JniAPI_answer.h, with the tables below; its pictures (frames, recordings, downloads) in',
        ' * JniAPI_media.h; the rest answer a plain value.',
        ' * Generated by gen_JniAPI.py from JniAPI.java (%d native methods); do not edit by hand.' % len(decls),
        ' */',
        '#include "JniAPI_state.h"',
        '',
    ]
    reg, cb_params, table, site_names = gen_camera.analyse(decls)
    rules = gen_camera.fill_rules(decls, reg, cb_params, table, site_names)
    if '--unlinked' in sys.argv:  # the set/get pairs no rule links (see gen_camera.EXTRA_RULES)
        print('\n'.join(gen_camera.unlinked(decls, reg, cb_params, table, site_names, rules)))
        return
    answered = [(name, ps) for ret, name, ps in decls
                if name in table and ret == 'int' and ps and handle_index(ps) >= 0 and name not in SEARCHES
                and name not in AT_ONCE]
    lines += tables(decls, reg, cb_params, table, rules, answered)
    lines.append('#include "JniAPI_answer.h"')
    lines.append('#include "JniAPI_media.h"')
    lines.append('')
    index = {name: i for i, (name, _) in enumerate(answered)}
    prefix = 'Java_' + mangle(CLASS) + '_'
    for ret, name, ps in decls:
        params = ['JNIEnv *env', 'jclass clazz'] + ['%s %s' % (jni_type(t), n) for t, n in ps]
        lines.append('JNIEXPORT %s JNICALL %s%s(%s) {' % (jni_type(ret), prefix, mangle(name), ', '.join(params)))
        body = SPECIAL.get(name) or SEARCHES.get(name) or AT_ONCE.get(name)
        if name in index:
            body = command_body(index[name], ps, body)
        if body is None:
            body = ability_body(ret, name, ps)
        if body is None:
            body = DEFAULT_RETURN.get(ret, 'return NULL;')
        if body:
            lines.append('    ' + body)
        lines.append('}')
        lines.append('')
    open(OUT, 'w').write('\n'.join(lines))
    print('%d natives -> %s' % (len(decls), OUT))


if __name__ == '__main__':
    main()
