#!/usr/bin/env python3
"""Writes JniAPI.c, the stand-in for the camera SDK's libJniAPI, from the native declarations of
src/main/java/com/android/bc/api/JniAPI.java: every native method gets its JNI function (name
mangled as the JVM looks it up), answering a plain value: 0 (the SDK's OK code) for int, false for
boolean, an empty string or byte array. The few methods that keep the devices and answer their
opening are routed to JniAPI_state.h. Run from the project root: python3 stubs/native/gen_JniAPI.py
"""
import re
import os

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
    'nativeAddDevice': 'return sdk_add_device(env, device, needAutoOpen, userPassword, inServerAddr);',
    'nativeModifyDevice': 'return sdk_modify_device(env, devicePointer, device, userPassword, inServerAddr);',
    'nativeForceUserPassword': 'return sdk_force_password(env, devicePointer, password);',
    'nativeSetDeviceObj': 'return sdk_set_device_obj(env, devicePointer, device) ? sdk_rsp_ok(env) : sdk_rsp_invalid(env);',
    'nativeDeleteDeviceObj': 'sdk_set_device_obj(env, devicePointer, NULL);\n    return sdk_rsp_ok(env);',
    'nativeSetDeviceNeedAutoOpen': 'return sdk_set_auto_open(devicePointer, needAutoOpen) ? sdk_rsp_ok(env) : sdk_rsp_invalid(env);',
    'nativeDeviceForceOpen': 'return sdk_open(env, devicePointer);',
    'nativeDeviceForceClose': 'return sdk_close(env, devicePointer);',
    'nativeGetDeviceState': 'return sdk_get_state(env, devicePointer, listener);',
    'nativeStartDevicesAutoOpen': 'return sdk_auto_open(env);',
    'nativeRemoveDevice': 'sdk_remove_device(env, devicePointer);\n    return sdk_rsp_ok(env);',
    'nativeRemoveAllDevices': 'sdk_remove_all_devices(env);\n    return sdk_rsp_ok(env);',
    'nativeGetDeviceCount': 'return sdk_device_count();',
    'nativeJniRelease': 'sdk_remove_all_devices(env);',
    'nativeLiveOpen': 'return sdk_set_stream(env, devicePointer, channelNumber, 0, 1);',
    'nativeLiveClose': 'return sdk_set_stream(env, devicePointer, channelNumber, 0, 0);',
    'nativeGetIsLiveOpen': 'return sdk_get_stream(env, devicePointer, channelNumber, 0, value);',
    'nativeStartLiveRecord': 'return sdk_set_stream(env, devicePointer, channelNumber, 1, 1);',
    'nativeStopLiveRecord': 'return sdk_set_stream(env, devicePointer, channelNumber, 1, 0);',
    'nativeGetIsLiveRecording': 'return sdk_get_stream(env, devicePointer, channelNumber, 1, value);',
    'nativeAddCallBackMethod': 'return sdk_add_callback(env, devicePointer, classCallBack, callBackName, callBackParameter);',
    'nativeRemotePushOpen': 'return sdk_push_open(env, devicePointer, pushToken, phoneType, clientId);',
    'nativeGetSupportUpgrade': 'return sdk_has_ability(env, devicePointer, "upgrade");',
    'nativeGetSupportServerControlStreamType': 'return sdk_has_ability(env, devicePointer, "serverControlStreamType");',
}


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
        ' * com.android.bc.api.JniAPI, each answering a plain value (0, the SDK\'s OK code, for int;',
        ' * false; an empty string or byte array). Devices, their opening and the answers to it through',
        ' * the app\'s registered callbacks are kept in JniAPI_state.h. No camera is simulated.',
        ' * Generated by gen_JniAPI.py from JniAPI.java (%d native methods); do not edit by hand.' % len(decls),
        ' */',
        '#include "JniAPI_state.h"',
        '',
    ]
    prefix = 'Java_' + mangle(CLASS) + '_'
    for ret, name, ps in decls:
        params = ['JNIEnv *env', 'jclass clazz'] + ['%s %s' % (jni_type(t), n) for t, n in ps]
        lines.append('JNIEXPORT %s JNICALL %s%s(%s) {' % (jni_type(ret), prefix, mangle(name), ', '.join(params)))
        body = SPECIAL.get(name)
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
