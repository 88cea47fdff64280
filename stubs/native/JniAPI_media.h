/*
 * The camera's pictures (included by JniAPI.c after JniAPI_answer.h): a plain camera that films one
 * solid colour. An open live or playback stream sends a frame of the stream's size five times a
 * second, from the stand-in's frame thread, as the SDK hands a decoded frame to the app: it asks
 * the channel for a frame object of that size (E_BC_CMD_LIVE_DIRECT_BUF / PLAYBACK_DIRECT_BUF), the
 * app hands one in (nativeSetChannelPreviewFrameObj / PlaybackFrameObj), and each frame is written
 * into that object's buffers (YUV 4:2:0, I420) and announced (E_BC_CMD_LIVE_VIDEO_DATA /
 * PLAYBACK_VIDEO_DATA: no copy, the frame's type, size, and time in ms since the stream opened or
 * the playback was sought). The camera sends its video as H.264 (a key frame every two seconds);
 * the bytes of the frames sent make the bit rate (nativeGetTotalBitrate, bits a second).
 * The stream's size is the channel's encode table's (its current profile: the one the last
 * nativeRemoteSetEncCfg chose, else the first): live stream 0 main, 1 sub, 4 ext; playback and
 * download the sub stream when asked, else main.
 *
 * Recordings are MP4 files of the H.264 frames: a live or playback recording
 * (nativeStart/StopLiveRecord, nativeStart/StopPlaybackRecord) records the frames sent while it
 * runs, in the folder nativeSetRecordFolder gave, as "<device name>[_ch<n>]_live|playback_
 * <yyyyMMddHHmmss>.mp4", and reports the finished file (E_BC_CMD_RECORD_INFO: state 0, its path).
 * A download by time (nativeStartDownloadByTime) writes the asked time's frames to the path the
 * app gave and reports its progress (E_BC_CMD_DOWNLOAD_CUT_PROGRESS: bytes written of the file's
 * size) in quarters, the last one whole. A time-lapse video downloaded (nativeDownloadTimeLapseFile, a
 * name ending in .mp4) is such a file of its length. nativeMp4Merge joins MP4 files into one.
 * nativeYUV420TORGB32 converts a frame to ARGB. A snapshot (nativeRemoteSnap) is a JPEG of the
 * colour, of the main stream's size, at the path the app gave.
 */
#include <time.h>
#include <unistd.h>

#define SDK_FPS 5
#define SDK_GOP (2 * SDK_FPS)          /* frames from one key frame to the next */
#define SDK_MAX_STREAMS 128

/* the colour the camera films (BT.601: R 40, G 90, B 140) */
static const unsigned char sdk_colour_y = 85, sdk_colour_u = 157, sdk_colour_v = 102;

/* ---- an H.264 bit stream (constrained baseline) of one solid colour ---- */

typedef struct { unsigned char *b; size_t n, cap; unsigned acc; int bits; } sdk_bw;

static void sdk_bw_byte(sdk_bw *w, unsigned char c) {
    if (w->n == w->cap) {
        w->cap = w->cap ? w->cap * 2 : 256;
        w->b = realloc(w->b, w->cap);
    }
    w->b[w->n++] = c;
}

static void sdk_bw_put(sdk_bw *w, unsigned v, int n) {
    while (n-- > 0) {
        w->acc = (w->acc << 1) | ((v >> n) & 1u);
        if (++w->bits == 8) {
            sdk_bw_byte(w, (unsigned char) w->acc);
            w->acc = 0;
            w->bits = 0;
        }
    }
}

/* ue(v); se(0) is ue(0) */
static void sdk_bw_ue(sdk_bw *w, unsigned v) {
    int len = 0;
    for (unsigned t = v + 1; t > 1; t >>= 1) len++;
    sdk_bw_put(w, 0, len);
    sdk_bw_put(w, v + 1, len + 1);
}

static void sdk_bw_align(sdk_bw *w) {
    while (w->bits != 0) sdk_bw_put(w, 0, 1);
}

static void sdk_bw_trailing(sdk_bw *w) {
    sdk_bw_put(w, 1, 1);
    sdk_bw_align(w);
}

/* The NAL unit of the RBSP in w (freed): its header byte, then the bytes with emulation prevention. */
static size_t sdk_nal(unsigned char header, sdk_bw *w, unsigned char **out) {
    unsigned char *o = malloc(1 + w->n * 3 / 2 + 4);
    size_t n = 0;
    int zeros = 0;
    o[n++] = header;
    for (size_t i = 0; i < w->n; i++) {
        if (zeros >= 2 && w->b[i] <= 3) {
            o[n++] = 3;
            zeros = 0;
        }
        o[n++] = w->b[i];
        zeros = w->b[i] == 0 ? zeros + 1 : 0;
    }
    free(w->b);
    *out = o;
    return n;
}

/* The sequence parameter set of a w x h stream (level 5.1, frame numbers 0..15, picture order from them). */
static size_t sdk_h264_sps(int w, int h, unsigned char **out) {
    sdk_bw b = {0};
    int mbw = (w + 15) / 16, mbh = (h + 15) / 16;
    int crop = mbw * 16 != w || mbh * 16 != h;
    sdk_bw_put(&b, 66, 8);          /* profile: baseline */
    sdk_bw_put(&b, 0xC0, 8);        /* constrained */
    sdk_bw_put(&b, 51, 8);          /* level 5.1 */
    sdk_bw_ue(&b, 0);               /* seq_parameter_set_id */
    sdk_bw_ue(&b, 0);               /* log2_max_frame_num_minus4 */
    sdk_bw_ue(&b, 2);               /* pic_order_cnt_type */
    sdk_bw_ue(&b, 1);               /* max_num_ref_frames */
    sdk_bw_put(&b, 0, 1);           /* gaps_in_frame_num_value_allowed_flag */
    sdk_bw_ue(&b, mbw - 1);
    sdk_bw_ue(&b, mbh - 1);
    sdk_bw_put(&b, 1, 1);           /* frame_mbs_only_flag */
    sdk_bw_put(&b, 1, 1);           /* direct_8x8_inference_flag */
    sdk_bw_put(&b, crop, 1);        /* frame_cropping_flag: right and bottom, in 2-pixel units */
    if (crop) {
        sdk_bw_ue(&b, 0);
        sdk_bw_ue(&b, (mbw * 16 - w) / 2);
        sdk_bw_ue(&b, 0);
        sdk_bw_ue(&b, (mbh * 16 - h) / 2);
    }
    sdk_bw_put(&b, 0, 1);           /* vui_parameters_present_flag */
    sdk_bw_trailing(&b);
    return sdk_nal(0x67, &b, out);
}

/* The picture parameter set: CAVLC, QP 26, deblocking controlled by the slices. */
static size_t sdk_h264_pps(unsigned char **out) {
    sdk_bw b = {0};
    sdk_bw_ue(&b, 0);               /* pic_parameter_set_id */
    sdk_bw_ue(&b, 0);               /* seq_parameter_set_id */
    sdk_bw_put(&b, 0, 1);           /* entropy_coding_mode_flag */
    sdk_bw_put(&b, 0, 1);           /* bottom_field_pic_order_in_frame_present_flag */
    sdk_bw_ue(&b, 0);               /* num_slice_groups_minus1 */
    sdk_bw_ue(&b, 0);               /* num_ref_idx_l0_default_active_minus1 */
    sdk_bw_ue(&b, 0);               /* num_ref_idx_l1_default_active_minus1 */
    sdk_bw_put(&b, 0, 3);           /* weighted_pred_flag, weighted_bipred_idc */
    sdk_bw_ue(&b, 0);               /* pic_init_qp_minus26: se(0) */
    sdk_bw_ue(&b, 0);               /* pic_init_qs_minus26 */
    sdk_bw_ue(&b, 0);               /* chroma_qp_index_offset */
    sdk_bw_put(&b, 1, 1);           /* deblocking_filter_control_present_flag */
    sdk_bw_put(&b, 0, 2);           /* constrained_intra_pred_flag, redundant_pic_cnt_present_flag */
    sdk_bw_trailing(&b);
    return sdk_nal(0x68, &b, out);
}

/*
 * Frame k of a group of pictures (k 0: the key frame, idr its idr_pic_id), one slice. The key
 * frame's first macroblock carries the colour's samples (I_PCM); every other one is predicted from
 * its neighbours (Intra 16x16 DC, no residual), so the whole picture is the colour. A later frame
 * skips every macroblock (the picture does not change).
 */
static size_t sdk_h264_frame(int w, int h, int k, int idr, unsigned char **out) {
    sdk_bw b = {0};
    int mbw = (w + 15) / 16, mbh = (h + 15) / 16;
    sdk_bw_ue(&b, 0);                   /* first_mb_in_slice */
    sdk_bw_ue(&b, k == 0 ? 7 : 5);      /* slice_type: I or P */
    sdk_bw_ue(&b, 0);                   /* pic_parameter_set_id */
    sdk_bw_put(&b, (unsigned) k, 4);    /* frame_num */
    if (k == 0) {
        sdk_bw_ue(&b, (unsigned) idr);  /* idr_pic_id */
        sdk_bw_put(&b, 0, 2);           /* no_output_of_prior_pics_flag, long_term_reference_flag */
    } else {
        sdk_bw_put(&b, 0, 3);           /* num_ref_idx_active_override, ref_pic_list_modification_l0, adaptive_ref_pic_marking */
    }
    sdk_bw_ue(&b, 0);                   /* slice_qp_delta */
    sdk_bw_ue(&b, 1);                   /* disable_deblocking_filter_idc */
    if (k == 0) {
        for (int mb = 0; mb < mbw * mbh; mb++) {
            if (mb == 0) {
                sdk_bw_ue(&b, 25);      /* I_PCM */
                sdk_bw_align(&b);
                for (int i = 0; i < 256; i++) sdk_bw_put(&b, sdk_colour_y, 8);
                for (int i = 0; i < 64; i++) sdk_bw_put(&b, sdk_colour_u, 8);
                for (int i = 0; i < 64; i++) sdk_bw_put(&b, sdk_colour_v, 8);
                continue;
            }
            int x = mb % mbw, y = mb / mbw;
            /* coefficients of the neighbours' nearest 4x4 blocks: 16 for I_PCM, none for the others */
            int na = x > 0 ? (mb - 1 == 0 ? 16 : 0) : -1, nb = y > 0 ? (mb - mbw == 0 ? 16 : 0) : -1;
            int nc = na >= 0 && nb >= 0 ? (na + nb + 1) >> 1 : na >= 0 ? na : nb >= 0 ? nb : 0;
            sdk_bw_ue(&b, 3);           /* I_16x16_2_0_0: DC prediction, no coded blocks */
            sdk_bw_ue(&b, 0);           /* intra_chroma_pred_mode: DC */
            sdk_bw_ue(&b, 0);           /* mb_qp_delta */
            /* the luma DC block's coeff_token for no coefficient, by nC */
            if (nc < 2) sdk_bw_put(&b, 1, 1);
            else if (nc < 4) sdk_bw_put(&b, 3, 2);
            else if (nc < 8) sdk_bw_put(&b, 15, 4);
            else sdk_bw_put(&b, 3, 6);
        }
    } else {
        sdk_bw_ue(&b, (unsigned) (mbw * mbh));   /* mb_skip_run */
    }
    sdk_bw_trailing(&b);
    return sdk_nal(k == 0 ? 0x65 : 0x41, &b, out);
}

/* The size of frame number n of a stream (its key frames every SDK_GOP frames). */
static size_t sdk_h264_frame_size(int w, int h, unsigned long n) {
    unsigned char *nal;
    size_t len = sdk_h264_frame(w, h, (int) (n % SDK_GOP), (int) ((n / SDK_GOP) & 1), &nal);
    free(nal);
    return len;
}

/* ---- MP4 (ISO base media) files of those frames ---- */

typedef struct {
    FILE *f;                 /* NULL: only counts the bytes */
    long long pos, mdat;     /* bytes written; where the mdat box starts */
    int w, h, n, cap;
    unsigned *sizes;
    unsigned char *sync;
    time_t created;
    char path[1024];
    int fps;                 /* frames a second (0: SDK_FPS) */
    const unsigned char *avcc;   /* the avcC box of frames not made here (NULL: this camera's) */
    size_t navcc;
} sdk_mp4;

static void sdk_mp4_write(sdk_mp4 *m, const void *p, size_t n) {
    if (m->f != NULL) fwrite(p, 1, n, m->f);
    m->pos += (long long) n;
}

static void sdk_bw_box_end(sdk_bw *b, size_t at) {
    size_t s = b->n - at;
    b->b[at] = (unsigned char) (s >> 24);
    b->b[at + 1] = (unsigned char) (s >> 16);
    b->b[at + 2] = (unsigned char) (s >> 8);
    b->b[at + 3] = (unsigned char) s;
}

static size_t sdk_bw_box(sdk_bw *b, const char *type, int fullVersionFlags) {
    size_t at = b->n;
    sdk_bw_put(b, 0, 32);
    for (int i = 0; i < 4; i++) sdk_bw_put(b, (unsigned char) type[i], 8);
    if (fullVersionFlags >= 0) sdk_bw_put(b, (unsigned) fullVersionFlags, 32);
    return at;
}

static void sdk_bw_bytes(sdk_bw *b, const unsigned char *p, size_t n) {
    for (size_t i = 0; i < n; i++) sdk_bw_put(b, p[i], 8);
}

static void sdk_bw_matrix(sdk_bw *b) {
    static const unsigned m[9] = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
    for (int i = 0; i < 9; i++) sdk_bw_put(b, m[i], 32);
}

/* Starts a file at path (NULL: counts only): ftyp, and the mdat box the frames go in. 0 when it cannot be written. */
static int sdk_mp4_begin(sdk_mp4 *m, const char *path, int w, int h) {
    static const unsigned char ftyp[] = {0, 0, 0, 32, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                                         'i', 's', 'o', 'm', 'i', 's', 'o', '2', 'a', 'v', 'c', '1', 'm', 'p', '4', '1'};
    static const unsigned char mdat[] = {0, 0, 0, 0, 'm', 'd', 'a', 't'};
    memset(m, 0, sizeof(*m));
    if (path != NULL) {
        m->f = fopen(path, "wb");
        if (m->f == NULL) return 0;
        snprintf(m->path, sizeof(m->path), "%s", path);
    }
    m->w = w;
    m->h = h;
    m->created = time(NULL);
    sdk_mp4_write(m, ftyp, sizeof(ftyp));
    m->mdat = m->pos;
    sdk_mp4_write(m, mdat, sizeof(mdat));
    return 1;
}

/* Notes a sample of n bytes just written (sync: a key frame). */
static void sdk_mp4_noted(sdk_mp4 *m, size_t n, int sync) {
    if (m->n == m->cap) {
        m->cap = m->cap ? m->cap * 2 : 64;
        m->sizes = realloc(m->sizes, sizeof(unsigned) * m->cap);
        m->sync = realloc(m->sync, m->cap);
    }
    m->sizes[m->n] = (unsigned) n;
    m->sync[m->n] = (unsigned char) sync;
    m->n++;
}

/* Adds the next frame (a file starts with a key frame). */
static void sdk_mp4_add(sdk_mp4 *m) {
    unsigned char *nal, len[4];
    size_t n = sdk_h264_frame(m->w, m->h, m->n % SDK_GOP, (m->n / SDK_GOP) & 1, &nal);
    len[0] = (unsigned char) (n >> 24);
    len[1] = (unsigned char) (n >> 16);
    len[2] = (unsigned char) (n >> 8);
    len[3] = (unsigned char) n;
    sdk_mp4_write(m, len, 4);
    sdk_mp4_write(m, nal, n);
    sdk_mp4_noted(m, n + 4, m->n % SDK_GOP == 0);
    free(nal);
}

/* Ends the file: the movie box (one video track, fps frames a second), the mdat box's size. Returns the file's size. */
static long long sdk_mp4_end(sdk_mp4 *m) {
    unsigned char *sps, *pps;
    size_t nsps = sdk_h264_sps(m->w, m->h, &sps), npps = sdk_h264_pps(&pps);
    unsigned when = (unsigned) (m->created + 2082844800u);   /* seconds since 1904 */
    unsigned delta = 1000 / (unsigned) (m->fps > 0 ? m->fps : SDK_FPS), syncs = 0;
    unsigned duration = (unsigned) m->n * delta;
    long long mdatEnd = m->pos;
    sdk_bw b = {0};
    size_t moov = sdk_bw_box(&b, "moov", -1);
    size_t mvhd = sdk_bw_box(&b, "mvhd", 0);
    sdk_bw_put(&b, when, 32);
    sdk_bw_put(&b, when, 32);
    sdk_bw_put(&b, 1000, 32);               /* timescale: ms */
    sdk_bw_put(&b, duration, 32);
    sdk_bw_put(&b, 0x10000, 32);            /* rate */
    sdk_bw_put(&b, 0x100, 16);              /* volume */
    sdk_bw_put(&b, 0, 16);
    sdk_bw_put(&b, 0, 32);
    sdk_bw_put(&b, 0, 32);
    sdk_bw_matrix(&b);
    for (int i = 0; i < 6; i++) sdk_bw_put(&b, 0, 32);
    sdk_bw_put(&b, 2, 32);                  /* next_track_ID */
    sdk_bw_box_end(&b, mvhd);
    size_t trak = sdk_bw_box(&b, "trak", -1);
    size_t tkhd = sdk_bw_box(&b, "tkhd", 3);   /* enabled, in the movie */
    sdk_bw_put(&b, when, 32);
    sdk_bw_put(&b, when, 32);
    sdk_bw_put(&b, 1, 32);                  /* track_ID */
    sdk_bw_put(&b, 0, 32);
    sdk_bw_put(&b, duration, 32);
    sdk_bw_put(&b, 0, 32);
    sdk_bw_put(&b, 0, 32);
    sdk_bw_put(&b, 0, 32);                  /* layer, alternate_group */
    sdk_bw_put(&b, 0, 32);                  /* volume, reserved */
    sdk_bw_matrix(&b);
    sdk_bw_put(&b, (unsigned) m->w << 16, 32);
    sdk_bw_put(&b, (unsigned) m->h << 16, 32);
    sdk_bw_box_end(&b, tkhd);
    size_t mdia = sdk_bw_box(&b, "mdia", -1);
    size_t mdhd = sdk_bw_box(&b, "mdhd", 0);
    sdk_bw_put(&b, when, 32);
    sdk_bw_put(&b, when, 32);
    sdk_bw_put(&b, 1000, 32);
    sdk_bw_put(&b, duration, 32);
    sdk_bw_put(&b, 0x55C4, 16);             /* language: und */
    sdk_bw_put(&b, 0, 16);
    sdk_bw_box_end(&b, mdhd);
    size_t hdlr = sdk_bw_box(&b, "hdlr", 0);
    sdk_bw_put(&b, 0, 32);
    sdk_bw_bytes(&b, (const unsigned char *) "vide", 4);
    for (int i = 0; i < 3; i++) sdk_bw_put(&b, 0, 32);
    sdk_bw_bytes(&b, (const unsigned char *) "VideoHandler", 13);
    sdk_bw_box_end(&b, hdlr);
    size_t minf = sdk_bw_box(&b, "minf", -1);
    size_t vmhd = sdk_bw_box(&b, "vmhd", 1);
    sdk_bw_put(&b, 0, 32);
    sdk_bw_put(&b, 0, 32);
    sdk_bw_box_end(&b, vmhd);
    size_t dinf = sdk_bw_box(&b, "dinf", -1);
    size_t dref = sdk_bw_box(&b, "dref", 0);
    sdk_bw_put(&b, 1, 32);
    sdk_bw_box_end(&b, sdk_bw_box(&b, "url ", 1));   /* the data is in this file */
    sdk_bw_box_end(&b, dref);
    sdk_bw_box_end(&b, dinf);
    size_t stbl = sdk_bw_box(&b, "stbl", -1);
    size_t stsd = sdk_bw_box(&b, "stsd", 0);
    sdk_bw_put(&b, 1, 32);
    size_t avc1 = sdk_bw_box(&b, "avc1", -1);
    sdk_bw_put(&b, 0, 32);
    sdk_bw_put(&b, 0, 16);
    sdk_bw_put(&b, 1, 16);                  /* data_reference_index */
    for (int i = 0; i < 4; i++) sdk_bw_put(&b, 0, 32);
    sdk_bw_put(&b, (unsigned) m->w, 16);
    sdk_bw_put(&b, (unsigned) m->h, 16);
    sdk_bw_put(&b, 0x480000, 32);           /* 72 dpi */
    sdk_bw_put(&b, 0x480000, 32);
    sdk_bw_put(&b, 0, 32);
    sdk_bw_put(&b, 1, 16);                  /* frame_count */
    for (int i = 0; i < 8; i++) sdk_bw_put(&b, 0, 32);   /* compressorname */
    sdk_bw_put(&b, 0x18, 16);               /* depth */
    sdk_bw_put(&b, 0xFFFF, 16);
    if (m->avcc != NULL) {
        sdk_bw_bytes(&b, m->avcc, m->navcc);
    } else {
        size_t avcc = sdk_bw_box(&b, "avcC", -1);
        sdk_bw_put(&b, 1, 8);
        sdk_bw_put(&b, 66, 8);
        sdk_bw_put(&b, 0xC0, 8);
        sdk_bw_put(&b, 51, 8);
        sdk_bw_put(&b, 0xFF, 8);                /* 4-byte NAL lengths */
        sdk_bw_put(&b, 0xE1, 8);                /* one SPS */
        sdk_bw_put(&b, (unsigned) nsps, 16);
        sdk_bw_bytes(&b, sps, nsps);
        sdk_bw_put(&b, 1, 8);
        sdk_bw_put(&b, (unsigned) npps, 16);
        sdk_bw_bytes(&b, pps, npps);
        sdk_bw_box_end(&b, avcc);
    }
    sdk_bw_box_end(&b, avc1);
    sdk_bw_box_end(&b, stsd);
    size_t stts = sdk_bw_box(&b, "stts", 0);
    sdk_bw_put(&b, 1, 32);
    sdk_bw_put(&b, (unsigned) m->n, 32);
    sdk_bw_put(&b, delta, 32);
    sdk_bw_box_end(&b, stts);
    size_t stss = sdk_bw_box(&b, "stss", 0);
    for (int i = 0; i < m->n; i++) syncs += m->sync[i];
    sdk_bw_put(&b, syncs, 32);
    for (int i = 0; i < m->n; i++) if (m->sync[i]) sdk_bw_put(&b, (unsigned) i + 1, 32);
    sdk_bw_box_end(&b, stss);
    size_t stsc = sdk_bw_box(&b, "stsc", 0);
    sdk_bw_put(&b, 1, 32);
    sdk_bw_put(&b, 1, 32);
    sdk_bw_put(&b, (unsigned) m->n, 32);    /* one chunk of every frame */
    sdk_bw_put(&b, 1, 32);
    sdk_bw_box_end(&b, stsc);
    size_t stsz = sdk_bw_box(&b, "stsz", 0);
    sdk_bw_put(&b, 0, 32);
    sdk_bw_put(&b, (unsigned) m->n, 32);
    for (int i = 0; i < m->n; i++) sdk_bw_put(&b, m->sizes[i], 32);
    sdk_bw_box_end(&b, stsz);
    size_t stco = sdk_bw_box(&b, "stco", 0);
    sdk_bw_put(&b, 1, 32);
    sdk_bw_put(&b, (unsigned) (m->mdat + 8), 32);
    sdk_bw_box_end(&b, stco);
    sdk_bw_box_end(&b, stbl);
    sdk_bw_box_end(&b, minf);
    sdk_bw_box_end(&b, mdia);
    sdk_bw_box_end(&b, trak);
    sdk_bw_box_end(&b, moov);
    sdk_mp4_write(m, b.b, b.n);
    if (m->f != NULL) {
        unsigned long long s = (unsigned long long) (mdatEnd - m->mdat);
        unsigned char size[4] = {(unsigned char) (s >> 24), (unsigned char) (s >> 16), (unsigned char) (s >> 8), (unsigned char) s};
        fseek(m->f, (long) m->mdat, SEEK_SET);
        fwrite(size, 1, 4, m->f);
        fclose(m->f);
        m->f = NULL;
    }
    free(b.b);
    free(sps);
    free(pps);
    free(m->sizes);
    free(m->sync);
    m->sizes = NULL;
    m->sync = NULL;
    return m->pos;
}

/* ---- reading an MP4 file's video track, and joining files (nativeMp4Merge) ---- */

typedef struct {
    unsigned char *data;     /* the whole file */
    size_t n;
    int w, h;
    const unsigned char *avcc;   /* its avcC box, header and all */
    size_t navcc;
    const unsigned char *stsz, *stco, *stsc, *stss;   /* the boxes' bodies */
    int co64;
    unsigned count, chunks, runs, syncs;
} sdk_mp4_in;

static unsigned sdk_be32(const unsigned char *p) {
    return ((unsigned) p[0] << 24) | ((unsigned) p[1] << 16) | ((unsigned) p[2] << 8) | p[3];
}

/* The first box of type in [p, end): its body, its end in *bodyEnd; else NULL. */
static const unsigned char *sdk_box_find(const unsigned char *p, const unsigned char *end, const char *type, const unsigned char **bodyEnd) {
    while (p != NULL && end - p >= 8) {
        unsigned long long size = sdk_be32(p);
        size_t head = 8;
        if (size == 1) {
            if (end - p < 16) return NULL;
            size = ((unsigned long long) sdk_be32(p + 8) << 32) | sdk_be32(p + 12);
            head = 16;
        } else if (size == 0) {
            size = (unsigned long long) (end - p);
        }
        if (size < head || size > (unsigned long long) (end - p)) return NULL;
        if (memcmp(p + 4, type, 4) == 0) {
            *bodyEnd = p + size;
            return p + head;
        }
        p += size;
    }
    return NULL;
}

/* A full box's body of type in [p, end) holding at least its version, flags and n more bytes, whose end goes in *e. */
static const unsigned char *sdk_box_full(const unsigned char *p, const unsigned char *end, const char *type, size_t n, const unsigned char **e) {
    const unsigned char *b = sdk_box_find(p, end, type, e);
    return b != NULL && (size_t) (*e - b) >= 4 + n ? b : NULL;
}

/* Reads the file's first video track (H.264: avc1): its size, coding and sample tables. 0 when it is none such. */
static int sdk_mp4_read(const char *path, sdk_mp4_in *in) {
    memset(in, 0, sizeof(*in));
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    in->data = size > 0 ? malloc((size_t) size) : NULL;
    in->n = in->data != NULL ? fread(in->data, 1, (size_t) size, f) : 0;
    fclose(f);
    const unsigned char *end = in->data + in->n, *e, *te, *me, *he, *ne, *se, *de, *ae, *ce, *x;
    const unsigned char *moov = in->n > 0 ? sdk_box_find(in->data, end, "moov", &e) : NULL;
    for (const unsigned char *trak; moov != NULL && (trak = sdk_box_find(moov, e, "trak", &te)) != NULL; moov = te) {
        const unsigned char *mdia = sdk_box_find(trak, te, "mdia", &me), *hdlr, *minf, *stbl, *stsd, *avc1, *avcc;
        if (mdia == NULL || (hdlr = sdk_box_full(mdia, me, "hdlr", 8, &he)) == NULL || memcmp(hdlr + 8, "vide", 4) != 0
                || (minf = sdk_box_find(mdia, me, "minf", &ne)) == NULL || (stbl = sdk_box_find(minf, ne, "stbl", &se)) == NULL
                || (stsd = sdk_box_full(stbl, se, "stsd", 4, &de)) == NULL
                || (avc1 = sdk_box_find(stsd + 8, de, "avc1", &ae)) == NULL || ae - avc1 < 78
                || (avcc = sdk_box_find(avc1 + 78, ae, "avcC", &ce)) == NULL) continue;
        in->w = (avc1[24] << 8) | avc1[25];
        in->h = (avc1[26] << 8) | avc1[27];
        in->avcc = avcc - 8;
        in->navcc = (size_t) (ce - in->avcc);
        if ((in->stsz = sdk_box_full(stbl, se, "stsz", 8, &x)) == NULL) return 0;
        in->count = sdk_be32(in->stsz + 8);
        if (sdk_be32(in->stsz + 4) == 0 && (size_t) (x - in->stsz) < 12 + 4 * (size_t) in->count) return 0;
        in->stco = sdk_box_full(stbl, se, "stco", 4, &x);
        if (in->stco == NULL && (in->stco = sdk_box_full(stbl, se, "co64", 4, &x)) != NULL) in->co64 = 1;
        if (in->stco == NULL) return 0;
        in->chunks = sdk_be32(in->stco + 4);
        if ((size_t) (x - in->stco) < 8 + (in->co64 ? 8 : 4) * (size_t) in->chunks) return 0;
        if ((in->stsc = sdk_box_full(stbl, se, "stsc", 4, &x)) == NULL) return 0;
        in->runs = sdk_be32(in->stsc + 4);
        if ((size_t) (x - in->stsc) < 8 + 12 * (size_t) in->runs) return 0;
        in->stss = sdk_box_full(stbl, se, "stss", 4, &x);   /* none: every frame a key frame */
        if (in->stss != NULL) {
            in->syncs = sdk_be32(in->stss + 4);
            if ((size_t) (x - in->stss) < 8 + 4 * (size_t) in->syncs) return 0;
        }
        return 1;
    }
    return 0;
}

/* Whether sample i (from 0) is a key frame. */
static int sdk_mp4_in_sync(const sdk_mp4_in *in, unsigned i) {
    if (in->stss == NULL) return 1;
    for (unsigned k = 0; k < in->syncs; k++) if (sdk_be32(in->stss + 8 + 4 * k) == i + 1) return 1;
    return 0;
}

/*
 * Joins the video tracks of the files (the app passes the files, their count, the new file and
 * then, in the places named nWidth and nHeight, its frame rate and the most frames it takes) into
 * one MP4 file: their frames in order, played at that frame rate. False when a file is not an
 * H.264 MP4 video, or is coded otherwise than the first one, when there is no frame or the new
 * file cannot be written (no file is left then).
 */
static jboolean sdk_mp4_merge(JNIEnv *env, jobjectArray files, jint count, jstring out, jint fps, jint most) {
    char path[1024], name[1024];
    sdk_mp4 m;
    sdk_mp4_in first = {0}, in;
    int begun = 0, ok = files != NULL;
    sdk_copy_jstring(env, out, path, sizeof(path));
    if (ok && count > (*env)->GetArrayLength(env, files)) count = (*env)->GetArrayLength(env, files);
    for (jint i = 0; ok && i < count; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, files, i);
        sdk_copy_jstring(env, s, name, sizeof(name));
        (*env)->DeleteLocalRef(env, s);
        ok = sdk_mp4_read(name, &in);
        if (ok && !begun) {
            ok = path[0] != '\0' && sdk_mp4_begin(&m, path, in.w, in.h);
            m.fps = fps;
            begun = ok;
            first = in;
        } else if (ok) {
            ok = in.navcc == first.navcc && memcmp(in.avcc, first.avcc, in.navcc) == 0;
        }
        unsigned sample = 0;
        for (unsigned run = 0; ok && run < in.runs; run++) {
            unsigned from = sdk_be32(in.stsc + 8 + 12 * run), per = sdk_be32(in.stsc + 12 + 12 * run);
            unsigned to = run + 1 < in.runs ? sdk_be32(in.stsc + 20 + 12 * run) : in.chunks + 1;
            for (unsigned c = from; ok && c < to && c >= 1 && c <= in.chunks; c++) {
                unsigned long long at = in.co64 ? ((unsigned long long) sdk_be32(in.stco + 8 + 8 * (c - 1)) << 32) | sdk_be32(in.stco + 12 + 8 * (c - 1))
                                                : sdk_be32(in.stco + 8 + 4 * (c - 1));
                for (unsigned k = 0; ok && k < per && sample < in.count && (most <= 0 || m.n < most); k++, sample++) {
                    unsigned n = sdk_be32(in.stsz + 4) != 0 ? sdk_be32(in.stsz + 4) : sdk_be32(in.stsz + 12 + 4 * sample);
                    ok = at + n <= in.n;
                    if (ok) {
                        sdk_mp4_write(&m, in.data + at, n);
                        sdk_mp4_noted(&m, n, sdk_mp4_in_sync(&in, sample));
                        at += n;
                    }
                }
            }
        }
        if (in.data != first.data) free(in.data);
    }
    if (begun) {
        m.avcc = first.avcc;
        m.navcc = first.navcc;
        ok = ok && m.n > 0;
        sdk_mp4_end(&m);
        if (!ok) remove(path);
    }
    free(first.data);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- the streams ---- */

typedef struct {
    int used;
    jint handle, channel;
    int playback;            /* 0 live, 1 playback */
    int open;                /* opened by the app */
    int started;             /* its opening answered: frames flow */
    int state;               /* playback: 1 opened, 2 started, 3 paused (PLAYBACK_DEF.PLAYBACK_STATE) */
    int w, h;
    float speed;
    jobject frame;           /* the app's frame object (global ref) */
    long long pts;           /* ms */
    unsigned long frames;
    sdk_mp4 *rec;            /* its recording */
    int talk;                /* live: its two-way talk (BC_TALK_STATE_E: 0 closed, 2 open) */
} sdk_stream;

typedef struct { jint handle, channel; char path[1024]; } sdk_record_done;

static pthread_mutex_t sdk_media_lock;
static pthread_once_t sdk_media_once = PTHREAD_ONCE_INIT;
static sdk_stream sdk_streams[SDK_MAX_STREAMS];
static sdk_record_done sdk_records_done[64];
static int sdk_records_done_count = 0;
static char sdk_record_folder[1024];
static int sdk_pump_started = 0;
static struct { long long second; long long bytes; } sdk_rate[3];
typedef struct { int used; jint handle; int busy, frames; long long total; sdk_mp4 m; } sdk_download;
typedef struct { jint handle, result; long long current, total; } sdk_download_report;
static sdk_download sdk_downloads[16];

static void sdk_media_init(void) {
    pthread_mutexattr_t a;
    pthread_mutexattr_init(&a);
    pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);   /* a frame's callback may call back in */
    pthread_mutex_init(&sdk_media_lock, &a);
}

static void sdk_media_lock_take(void) {
    pthread_once(&sdk_media_once, sdk_media_init);
    pthread_mutex_lock(&sdk_media_lock);
}

static void sdk_media_lock_give(void) {
    pthread_mutex_unlock(&sdk_media_lock);
}

/* The stream's slot (media lock held); create: a new one when there is none. */
static sdk_stream *sdk_stream_of(jint handle, jint channel, int playback, int create) {
    sdk_stream *free_slot = NULL;
    for (int i = 0; i < SDK_MAX_STREAMS; i++) {
        sdk_stream *s = &sdk_streams[i];
        if (s->used && s->handle == handle && s->channel == channel && s->playback == playback) return s;
        if (!s->used && free_slot == NULL) free_slot = s;
    }
    if (!create || free_slot == NULL) return NULL;
    memset(free_slot, 0, sizeof(*free_slot));
    free_slot->used = 1;
    free_slot->handle = handle;
    free_slot->channel = channel;
    free_slot->playback = playback;
    return free_slot;
}

/* Bits sent in the last two whole seconds, a second. */
static jint sdk_total_bitrate(void) {
    long long now = (long long) time(NULL), bytes = 0;
    sdk_media_lock_take();
    for (int i = 0; i < 3; i++) if (sdk_rate[i].second == now - 1 || sdk_rate[i].second == now - 2) bytes += sdk_rate[i].bytes;
    sdk_media_lock_give();
    return (jint) (bytes * 8 / 2);
}

static void sdk_count_bytes(size_t n) {
    long long now = (long long) time(NULL);
    int i = (int) (now % 3);
    if (sdk_rate[i].second != now) {
        sdk_rate[i].second = now;
        sdk_rate[i].bytes = 0;
    }
    sdk_rate[i].bytes += (long long) n;
}

/*
 * The size of a stream of the channel's encode table (which: 0 main, 1 sub, 2 ext): its current
 * profile, the one whose main resolution the last nativeRemoteSetEncCfg chose (its argument 3),
 * else the first. The entries are channelAbilityCallback's: widths and heights at fields 10/11
 * (main), 16/17 (sub), 22/23 (ext), the main resolution's id at 3.
 */
static void sdk_stream_size(JNIEnv *env, jint handle, jint channel, int which, int *w, int *h) {
    char list[4096];
    int chosen = -1;
    const sdk_held_entry *table = sdk_held_of("Channel", "channelAbilityCallback");
    *w = 640;
    *h = 360;
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == handle && s->channel == channel && s->n > 3
                && strcmp(sdk_cmd_table[s->native].native, "nativeRemoteSetEncCfg") == 0) chosen = s->v[3].i;
    }
    pthread_mutex_unlock(&sdk_lock);
    if (table == NULL || !sdk_held_list(env, handle, table, list, sizeof(list))) return;
    int found = 0;
    for (char *save = NULL, *e = strtok_r(list, ";", &save); e != NULL && found != 2; e = strtok_r(NULL, ";", &save)) {
        double f[32];
        int n = 0;
        const char *p = e;
        jvalue x;
        (*env)->PushLocalFrame(env, 40);
        while (n < 32 && sdk_held_value(env, &p, "D", &x)) f[n++] = x.d;
        (*env)->PopLocalFrame(env, NULL);
        int chosenOne = n > 3 && chosen >= 0 && (int) f[3] == chosen;
        if (n < 24 || (found && !chosenOne) || (int) f[10 + 6 * which] <= 0 || (int) f[11 + 6 * which] <= 0) continue;
        *w = (int) f[10 + 6 * which] & ~1;
        *h = (int) f[11 + 6 * which] & ~1;
        found = chosenOne || chosen < 0 ? 2 : 1;   /* the first profile, unless the chosen one comes */
    }
}

/*
 * A time-lapse video the camera holds, written to path: its main stream's frames of seconds, as
 * many as its size holds, the file filled up to its size with a free box. 0 when it cannot be
 * written or its size holds no frame.
 */
static int sdk_timelapse_video(JNIEnv *env, jint handle, const char *path, int seconds, long long size) {
    int w, h, n = 0, most = seconds > 0 ? seconds * SDK_FPS : 1;
    sdk_mp4 m;
    sdk_stream_size(env, handle, 0, 0, &w, &h);
    sdk_mp4_begin(&m, NULL, w, h);
    long long bytes = sdk_mp4_end(&m);   /* the file of no frame; a frame adds its bytes, its size's and a key frame's entry */
    for (long long next; n < most; n++, bytes = next) {
        next = bytes + 4 + (long long) sdk_h264_frame_size(w, h, (unsigned long) n) + 4 + (n % SDK_GOP == 0 ? 4 : 0);
        if (next != size && next + 8 > size) {
            if (n == 0) return 0;
            break;
        }
    }
    if (!sdk_mp4_begin(&m, path, w, h)) return 0;
    while (m.n < n) sdk_mp4_add(&m);
    bytes = sdk_mp4_end(&m);
    FILE *f = size - bytes >= 8 ? fopen(path, "r+b") : NULL;
    if (f != NULL) {
        unsigned long long k = (unsigned long long) (size - bytes);
        unsigned char box[8] = {(unsigned char) (k >> 24), (unsigned char) (k >> 16), (unsigned char) (k >> 8), (unsigned char) k, 'f', 'r', 'e', 'e'};
        fseek(f, (long) bytes, SEEK_SET);
        fwrite(box, 1, 8, f);
        fseek(f, (long) size - 1, SEEK_SET);
        fputc(0, f);
        fclose(f);
    }
    return 1;
}

/* ---- recordings ---- */

/* The recording's file in the record folder: "<name>[_ch<n>]_<what>_<yyyyMMddHHmmss>.mp4". */
static int sdk_record_path(JNIEnv *env, jint handle, jint channel, const char *what, char *out, size_t size) {
    char name[64] = "", uid[64] = "";
    time_t now = time(NULL);
    struct tm t;
    jvalue v;
    if (sdk_record_folder[0] == '\0') return 0;
    pthread_mutex_lock(&sdk_lock);
    sdk_device *d = sdk_find(handle);
    if (d != NULL) memcpy(uid, d->uid, sizeof(uid));
    pthread_mutex_unlock(&sdk_lock);
    /* its name: what the app last set (as the camera answers it, E_BC_CMD_GET_SYS), else the one it has */
    for (int k = 0; k < SDK_MAX_ARGS; k++) {
        const char *role = sdk_role_of("Device", "generalStateCallback", k);
        if (role != NULL && strcmp(role, "name") == 0 && sdk_kept(env, "Device", "generalStateCallback", "E_BC_CMD_GET_SYS", k,
                                                                  handle, -1, "Ljava/lang/String;", &v)) {
            sdk_copy_jstring(env, v.l, name, sizeof(name));
            (*env)->DeleteLocalRef(env, v.l);
        }
    }
    if (name[0] == '\0') sdk_fact(env, handle, "name", name, sizeof(name));
    if (name[0] == '\0') memcpy(name, uid, sizeof(name));
    for (char *p = name; *p; p++) if (*p == '/' || *p == '\\' || *p == ':') *p = '_';
    localtime_r(&now, &t);
    char chn[16] = "";
    if (sdk_channel_count(env, handle) > 1) snprintf(chn, sizeof(chn), "_ch%d", channel + 1);
    snprintf(out, size, "%s%s%s%s_%s_%04d%02d%02d%02d%02d%02d.mp4", sdk_record_folder,
             sdk_record_folder[strlen(sdk_record_folder) - 1] == '/' ? "" : "/", name, chn, what,
             t.tm_year + 1900, t.tm_mon + 1, t.tm_mday, t.tm_hour, t.tm_min, t.tm_sec);
    return 1;
}

/* Starts recording the open stream (media lock held). */
static jint sdk_record_start(JNIEnv *env, sdk_stream *s) {
    char path[1024];
    if (s == NULL || !s->open) return sdk_rsp_invalid(env);
    if (s->rec != NULL) return sdk_rsp_ok(env);
    if (!sdk_record_path(env, s->handle, s->channel, s->playback ? "playback" : "live", path, sizeof(path))) return sdk_rsp_invalid(env);
    sdk_mp4 *m = malloc(sizeof(sdk_mp4));
    if (!sdk_mp4_begin(m, path, s->w, s->h)) {
        free(m);
        return sdk_rsp_invalid(env);
    }
    s->rec = m;
    return sdk_rsp_ok(env);
}

/* Ends the stream's recording (media lock held): the file is finished and reported from the frame thread. */
static void sdk_record_stop(sdk_stream *s) {
    if (s == NULL || s->rec == NULL) return;
    if (s->rec->n == 0) sdk_mp4_add(s->rec);   /* stopped before its first frame: the key frame */
    sdk_mp4_end(s->rec);
    if (sdk_records_done_count < 64) {
        sdk_record_done *r = &sdk_records_done[sdk_records_done_count++];
        r->handle = s->handle;
        r->channel = s->channel;
        memcpy(r->path, s->rec->path, sizeof(r->path));
    }
    free(s->rec);
    s->rec = NULL;
}

/* recordInfoCallback: state 0 (finished), the file's path */
static int sdk_record_info_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    (void) cls; (void) method;
    if (k == 2) *v = sdk_scalar(0, sig[0]);
    else if (k == 3 && strcmp(sig, "[B") == 0) v->l = sdk_string_to_bytes(env, (*env)->NewStringUTF(env, data));
    else return 0;
    return 1;
}

/* ---- sending frames ---- */

typedef struct { int w, h; long long pts; } sdk_frame_answer;

/* the direct-buffer callbacks (width, height) and the video-data ones (no copy, no arrays, I420, width, height, pts, no delay) */
static int sdk_frame_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    const sdk_frame_answer *a = data;
    (void) env; (void) cls;
    if (strstr(method, "DirectBuffer") != NULL) {
        if (k > 1) return 0;
        *v = sdk_scalar(k == 0 ? a->w : a->h, sig[0]);
        return 1;
    }
    switch (k) {
        case 0: v->z = JNI_FALSE; return 1;
        case 1: case 2: v->l = NULL; return 1;
        case 3: *v = sdk_scalar(0, sig[0]); return 1;
        case 4: *v = sdk_scalar(a->w, sig[0]); return 1;
        case 5: *v = sdk_scalar(a->h, sig[0]); return 1;
        case 6: *v = sdk_scalar((double) a->pts, sig[0]); return 1;
        case 7: *v = sdk_scalar(0, sig[0]); return 1;
    }
    return 0;
}

/* A frame object's planes (getYData, getUVData) and size; 0 when it is not one of w x h. */
static int sdk_frame_planes(JNIEnv *env, jobject frame, int w, int h, unsigned char **y, unsigned char **uv) {
    if (frame == NULL) return 0;
    jclass c = (*env)->GetObjectClass(env, frame);
    jmethodID gw = (*env)->GetMethodID(env, c, "getWidth", "()I"), gh = (*env)->GetMethodID(env, c, "getHeight", "()I");
    jmethodID gy = (*env)->GetMethodID(env, c, "getYData", "()Ljava/nio/ByteBuffer;");
    jmethodID guv = (*env)->GetMethodID(env, c, "getUVData", "()Ljava/nio/ByteBuffer;");
    int ok = 0;
    if (gw != NULL && gh != NULL && gy != NULL && guv != NULL
            && (*env)->CallIntMethod(env, frame, gw) == w && (*env)->CallIntMethod(env, frame, gh) == h) {
        jobject by = (*env)->CallObjectMethod(env, frame, gy), buv = (*env)->CallObjectMethod(env, frame, guv);
        *y = by != NULL ? (*env)->GetDirectBufferAddress(env, by) : NULL;
        *uv = buv != NULL ? (*env)->GetDirectBufferAddress(env, buv) : NULL;
        ok = *y != NULL && *uv != NULL && (*env)->GetDirectBufferCapacity(env, by) >= (jlong) w * h
                && (*env)->GetDirectBufferCapacity(env, buv) >= (jlong) w * h / 2;
        if (by != NULL) (*env)->DeleteLocalRef(env, by);
        if (buv != NULL) (*env)->DeleteLocalRef(env, buv);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        ok = 0;
    }
    (*env)->DeleteLocalRef(env, c);
    return ok;
}

/* One frame of the stream (media lock held): into the app's frame object, announced; counted and recorded. */
static void sdk_send_frame(JNIEnv *env, sdk_stream *s) {
    unsigned char *y, *uv;
    sdk_frame_answer a = {s->w, s->h, s->pts};
    if (!sdk_frame_planes(env, s->frame, s->w, s->h, &y, &uv)) {
        sdk_answer_cmd(env, s->playback ? "E_BC_CMD_PLAYBACK_DIRECT_BUF" : "E_BC_CMD_LIVE_DIRECT_BUF",
                       s->handle, s->channel, sdk_rsp_ok(env), sdk_frame_value, &a);
    }
    if (s->open && sdk_frame_planes(env, s->frame, s->w, s->h, &y, &uv)) {
        size_t n = (size_t) s->w * s->h;
        memset(y, sdk_colour_y, n);
        memset(uv, sdk_colour_u, n / 4);
        memset(uv + n / 4, sdk_colour_v, n / 4);
        sdk_answer_cmd(env, s->playback ? "E_BC_CMD_PLAYBACK_VIDEO_DATA" : "E_BC_CMD_LIVE_VIDEO_DATA",
                       s->handle, s->channel, sdk_rsp_ok(env), sdk_frame_value, &a);
    }
    sdk_count_bytes(sdk_h264_frame_size(s->w, s->h, s->frames));
    if (s->rec != NULL) sdk_mp4_add(s->rec);
    s->frames++;
    s->pts += (long long) (1000 / SDK_FPS * (s->playback && s->speed > 0 ? s->speed : 1));
}

/* Closes a stream (media lock held): its recording ends. */
static void sdk_stream_close(sdk_stream *s) {
    sdk_record_stop(s);
    s->open = 0;
    s->started = 0;
    s->state = 0;
    s->talk = 0;
}

static int sdk_download_step(JNIEnv *env, sdk_download_report *reports);
static void sdk_download_cancel(sdk_download *d);
static int sdk_download_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data);

static void *sdk_pump_main(void *unused) {
    JNIEnv *env = NULL;
    (void) unused;
    if ((*sdk_vm)->AttachCurrentThreadAsDaemon(sdk_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    for (;;) {
        usleep(1000000 / SDK_FPS);
        sdk_record_done done[64];
        int ndone;
        sdk_media_lock_take();
        for (int i = 0; i < SDK_MAX_STREAMS; i++) {
            sdk_stream *s = &sdk_streams[i];
            if (!s->used || !s->open) continue;
            if (sdk_is_open(s->handle) != 1) {
                sdk_stream_close(s);
                continue;
            }
            if (!s->started || (s->playback && s->state != 2)) continue;
            (*env)->PushLocalFrame(env, 64);
            sdk_send_frame(env, s);
            (*env)->PopLocalFrame(env, NULL);
        }
        ndone = sdk_records_done_count;
        memcpy(done, sdk_records_done, sizeof(sdk_record_done) * ndone);
        sdk_records_done_count = 0;
        sdk_download_report reports[16];
        int nreports = sdk_download_step(env, reports);
        sdk_media_lock_give();
        for (int i = 0; i < ndone; i++) {
            sdk_answer_cmd(env, "E_BC_CMD_RECORD_INFO", done[i].handle, done[i].channel, sdk_rsp_ok(env),
                           sdk_record_info_value, done[i].path);
        }
        for (int i = 0; i < nreports; i++) {
            sdk_answer_cmd(env, "E_BC_CMD_DOWNLOAD_CUT_PROGRESS", reports[i].handle, -1, reports[i].result,
                           sdk_download_value, &reports[i]);
        }
    }
    return NULL;
}

/* The frame thread, started with the first stream or download (media lock held). */
static void sdk_pump_start(JNIEnv *env) {
    pthread_t t;
    if (sdk_pump_started) return;
    if (sdk_vm == NULL) (*env)->GetJavaVM(env, &sdk_vm);
    if (pthread_create(&t, NULL, sdk_pump_main, NULL) == 0) {
        pthread_detach(t);
        sdk_pump_started = 1;
    }
}

/* ---- the natives ---- */

/* A live (historyFlag: the stream, 0 main, 1 sub, 4 ext) or playback (1 sub, else main) stream opens; frames follow its answer. */
static jint sdk_media_open(JNIEnv *env, jint handle, jint channel, int playback, jint streamSel, jfloat speed) {
    int w, h;
    if (sdk_is_open(handle) != 1) return sdk_rsp_invalid(env);
    if (!playback && sdk_set_stream(env, handle, channel, 0, 1) != sdk_rsp_ok(env)) return sdk_rsp_invalid(env);
    sdk_stream_size(env, handle, channel, playback ? (streamSel == 1 ? 1 : 0) : (streamSel == 1 ? 1 : streamSel == 4 ? 2 : 0), &w, &h);
    sdk_media_lock_take();
    sdk_stream *s = sdk_stream_of(handle, channel, playback, 1);
    if (s != NULL) {
        sdk_stream_close(s);
        s->open = 1;
        s->state = 1;
        s->w = w;
        s->h = h;
        s->speed = speed;
        s->pts = 0;
        s->frames = 0;
    }
    sdk_pump_start(env);
    sdk_media_lock_give();
    return s != NULL ? sdk_rsp_ok(env) : sdk_rsp_invalid(env);
}

/* The opening of a live or playback stream answered (E_BC_CMD_REALPLAY, E_BC_CMD_PLAYBACKBYTIME): its frames flow. */
static void sdk_answer_stream_open(JNIEnv *env, sdk_job *job) {
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, NULL, NULL);
    sdk_media_lock_take();
    sdk_stream *s = sdk_stream_of(job->handle, job->channel, strcmp(job->cmdName, "E_BC_CMD_REALPLAY") != 0, 0);
    if (s != NULL && s->open && job->result == sdk_rsp_ok(env)) s->started = 1;
    sdk_media_lock_give();
}

/* A class as the app's code sees it, through the loader of obj's class (the stand-in's own thread finds only the system's). */
static jclass sdk_app_class(JNIEnv *env, jobject obj, const char *name) {
    jclass oc = (*env)->GetObjectClass(env, obj);
    jclass cc = (*env)->FindClass(env, "java/lang/Class");
    jclass lc = (*env)->FindClass(env, "java/lang/ClassLoader");
    jobject loader = (*env)->CallObjectMethod(env, oc, (*env)->GetMethodID(env, cc, "getClassLoader", "()Ljava/lang/ClassLoader;"));
    if ((*env)->ExceptionCheck(env) || loader == NULL) return NULL;
    return (jclass) (*env)->CallObjectMethod(env, loader, (*env)->GetMethodID(env, lc, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
                                             (*env)->NewStringUTF(env, name));
}

/* A JPEG of the colour the camera films, w x h, written to path through the phone's graphics, whose classes app (an app object) finds (0: not written). */
static int sdk_write_jpeg(JNIEnv *env, jobject app, const char *path, int w, int h) {
    int ok = 0;
    if (app == NULL || (*env)->PushLocalFrame(env, 32) != 0) return 0;
    jclass bc = sdk_app_class(env, app, "android.graphics.Bitmap");
    jclass cc = bc != NULL ? sdk_app_class(env, app, "android.graphics.Bitmap$Config") : NULL;
    jclass fc = cc != NULL ? sdk_app_class(env, app, "android.graphics.Bitmap$CompressFormat") : NULL;
    jclass oc = fc != NULL ? (*env)->FindClass(env, "java/io/FileOutputStream") : NULL;
    if (oc != NULL && !(*env)->ExceptionCheck(env)) {
        jobject argb = (*env)->GetStaticObjectField(env, cc, (*env)->GetStaticFieldID(env, cc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
        jobject jpeg = (*env)->GetStaticObjectField(env, fc, (*env)->GetStaticFieldID(env, fc, "JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
        jobject bitmap = (*env)->CallStaticObjectMethod(env, bc, (*env)->GetStaticMethodID(env, bc, "createBitmap",
                "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), w, h, argb);
        if (!(*env)->ExceptionCheck(env)) {
            (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "eraseColor", "(I)V"), (jint) 0xFF285A8C);
            jobject out = (*env)->NewObject(env, oc, (*env)->GetMethodID(env, oc, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, path));
            if (!(*env)->ExceptionCheck(env)) {
                ok = (*env)->CallBooleanMethod(env, bitmap, (*env)->GetMethodID(env, bc, "compress",
                        "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), jpeg, 90, out);
                if ((*env)->ExceptionCheck(env)) ok = 0;
                (*env)->ExceptionClear(env);
                (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, oc, "close", "()V"));
            }
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        ok = 0;
    }
    (*env)->PopLocalFrame(env, NULL);
    return ok;
}

/* A time-lapse photo the camera holds, written to path: a JPEG of what it films, of its main stream's size (0: not written). */
static int sdk_timelapse_photo(JNIEnv *env, jint handle, const char *path) {
    int w, h, ok;
    pthread_mutex_lock(&sdk_lock);
    sdk_device *d = sdk_find(handle);
    jobject app = d != NULL && d->device != NULL ? (*env)->NewLocalRef(env, d->device) : NULL;
    pthread_mutex_unlock(&sdk_lock);
    sdk_stream_size(env, handle, 0, 0, &w, &h);
    ok = sdk_write_jpeg(env, app, path, w, h);
    if (app != NULL) (*env)->DeleteLocalRef(env, app);
    return ok;
}

/*
 * A snapshot (nativeRemoteSnap: the channel and the path the app gives, where the app then takes it
 * from): the camera writes a JPEG of what it films, of its main stream's size, there and answers
 * E_BC_CMD_SNAP; a path it cannot write: E_BC_RSP_INVALID. A crop snapshot (nativeRemoteCropSnap:
 * the channel, a width, a height and the path) is the same picture of the size asked, answered as
 * E_BC_CMD_CROP_SNAP.
 */
static void sdk_answer_snap(JNIEnv *env, sdk_job *job) {
    char path[1024] = "";
    int w = 0, h = 0;
    jobject app = NULL;
    jint result = job->result;
    if (result == sdk_rsp_ok(env)) {
        pthread_mutex_lock(&sdk_lock);
        sdk_device *d = sdk_find(job->handle);
        if (d != NULL && d->device != NULL) app = (*env)->NewLocalRef(env, d->device);
        for (int i = 0; i < SDK_MAX_STORED; i++) {
            sdk_stored *s = &sdk_store_slots[i];
            if (s->used && s->handle == job->handle && s->channel == job->channel && s->native == job->native && s->n >= 3) {
                if (s->n >= 5) { w = s->v[2].i; h = s->v[3].i; }
                sdk_copy_jstring(env, s->v[s->n >= 5 ? 4 : 2].l, path, sizeof(path));
            }
        }
        pthread_mutex_unlock(&sdk_lock);
        if (w <= 0 || h <= 0) sdk_stream_size(env, job->handle, job->channel, 0, &w, &h);
        if (path[0] == '\0' || !sdk_write_jpeg(env, app, path, w, h)) result = sdk_rsp_invalid(env);
        if (app != NULL) (*env)->DeleteLocalRef(env, app);
    }
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, result, NULL, NULL);
}

static jint sdk_media_close(JNIEnv *env, jint handle, jint channel, int playback) {
    sdk_media_lock_take();
    sdk_stream *s = sdk_stream_of(handle, channel, playback, 0);
    if (s != NULL) sdk_stream_close(s);
    sdk_media_lock_give();
    return playback ? sdk_rsp_ok(env) : sdk_set_stream(env, handle, channel, 0, 0);
}

/* The app's frame object for the channel's live or playback frames (NULL: deleted). */
static jint sdk_set_frame_obj(JNIEnv *env, jint handle, jint channel, int playback, jobject frame) {
    sdk_media_lock_take();
    sdk_stream *s = sdk_stream_of(handle, channel, playback, frame != NULL);
    if (s != NULL) {
        if (s->frame != NULL) (*env)->DeleteGlobalRef(env, s->frame);
        s->frame = frame != NULL ? (*env)->NewGlobalRef(env, frame) : NULL;
    }
    sdk_media_lock_give();
    return sdk_rsp_ok(env);
}

/* Playback: started (2), paused (3). */
static jint sdk_playback_state(JNIEnv *env, jint handle, jint channel, int state) {
    jint ret = sdk_rsp_invalid(env);
    sdk_media_lock_take();
    sdk_stream *s = sdk_stream_of(handle, channel, 1, 0);
    if (s != NULL && s->open) {
        s->state = state;
        ret = sdk_rsp_ok(env);
    }
    sdk_media_lock_give();
    return ret;
}

/* What the app asks of a playback: 0 its state, 1 open, 2 recording. */
static jint sdk_playback_query(JNIEnv *env, jint handle, jint channel, int what, jobject ret) {
    int state = 0, recording = 0;
    sdk_media_lock_take();
    sdk_stream *s = sdk_stream_of(handle, channel, 1, 0);
    if (s != NULL && s->open) {
        state = s->state;
        recording = s->rec != NULL;
    }
    sdk_media_lock_give();
    if (what == 0) sdk_set_ret_int(env, ret, state);
    else sdk_set_ret_bool(env, ret, (what == 1 ? state != 0 : recording) ? JNI_TRUE : JNI_FALSE);
    return sdk_rsp_ok(env);
}

/* Talk on a channel's open live stream: opened (2) or closed (0); it ends with the stream. */
static jint sdk_talk(JNIEnv *env, jint handle, jint channel, int state) {
    int ok = state == 0;
    sdk_media_lock_take();
    sdk_stream *s = sdk_stream_of(handle, channel, 0, 0);
    if (s != NULL && s->open) {
        s->talk = state;
        ok = 1;
    }
    sdk_media_lock_give();
    return ok ? sdk_rsp_ok(env) : sdk_rsp_invalid(env);
}

static jint sdk_talk_query(JNIEnv *env, jint handle, jint channel, jobject ret) {
    int state = 0;
    sdk_media_lock_take();
    sdk_stream *s = sdk_stream_of(handle, channel, 0, 0);
    if (s != NULL && s->open) state = s->talk;
    sdk_media_lock_give();
    sdk_set_ret_int(env, ret, state);
    return sdk_rsp_ok(env);
}

/* A seek (the app passes the device and the time): the playbacks' times start again from it. */
static jint sdk_playback_seek(JNIEnv *env, jint handle) {
    sdk_media_lock_take();
    for (int i = 0; i < SDK_MAX_STREAMS; i++) {
        if (sdk_streams[i].used && sdk_streams[i].handle == handle && sdk_streams[i].playback) sdk_streams[i].pts = 0;
    }
    sdk_media_lock_give();
    return sdk_is_open(handle) == 1 ? sdk_rsp_ok(env) : sdk_rsp_invalid(env);
}

static jint sdk_set_record_folder(JNIEnv *env, jstring folder) {
    char f[1024];
    sdk_copy_jstring(env, folder, f, sizeof(f));
    if (f[0] == '\0') return sdk_rsp_invalid(env);
    sdk_media_lock_take();
    memcpy(sdk_record_folder, f, sizeof(f));
    sdk_media_lock_give();
    return sdk_rsp_ok(env);
}

/* Recording a live or playback stream starts (on) or stops. */
static jint sdk_media_record(JNIEnv *env, jint handle, jint channel, int playback, int on) {
    jint ret = sdk_rsp_ok(env);
    sdk_media_lock_take();
    sdk_stream *s = sdk_stream_of(handle, channel, playback, 0);
    if (on) ret = sdk_record_start(env, s);
    else sdk_record_stop(s);
    sdk_media_lock_give();
    if (!playback && ret == sdk_rsp_ok(env)) ret = sdk_set_stream(env, handle, channel, 1, on);
    return ret;
}

/* The device closed or went: its streams close (media: before sdk_lock is taken); gone: its frame objects too. */
static void sdk_media_device_closed(JNIEnv *env, jint handle, int gone) {
    sdk_media_lock_take();
    for (int i = 0; i < SDK_MAX_STREAMS; i++) {
        sdk_stream *s = &sdk_streams[i];
        if (!s->used || (handle >= 0 && s->handle != handle)) continue;
        sdk_stream_close(s);
        if (gone) {
            if (s->frame != NULL) (*env)->DeleteGlobalRef(env, s->frame);
            memset(s, 0, sizeof(*s));
        }
    }
    for (int i = 0; gone && i < 16; i++) {
        if (sdk_downloads[i].used && (handle < 0 || sdk_downloads[i].handle == handle)) {
            sdk_download_cancel(&sdk_downloads[i]);
            sdk_downloads[i].used = 0;
        }
    }
    sdk_media_lock_give();
}

/* ---- download by time ---- */

/* Days since 1970-01-01 of a date (proleptic Gregorian). */
static long long sdk_days(int y, int m, int d) {
    y -= m <= 2;
    long long era = (y >= 0 ? y : y - 399) / 400;
    unsigned yoe = (unsigned) (y - era * 400);
    unsigned doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
    unsigned doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
    return era * 146097 + (long long) doe - 719468;
}

static long long sdk_seconds(const int *t) {
    return sdk_days(t[0], t[1], t[2]) * 86400 + t[3] * 3600 + t[4] * 60 + t[5];
}

/* downloadCutProgressCallback: the bytes written, the file's size */
static int sdk_download_value(JNIEnv *env, const char *cls, const char *method, int k, const char *sig, jvalue *v, void *data) {
    const sdk_download_report *a = data;
    (void) env; (void) cls; (void) method;
    if (k == 2) *v = sdk_scalar((double) a->current, sig[0]);
    else if (k == 3) *v = sdk_scalar((double) a->total, sig[0]);
    else return 0;
    return 1;
}

/* The device's download slot (media lock held). */
static sdk_download *sdk_download_of(jint handle, int create) {
    sdk_download *free_slot = NULL;
    for (int i = 0; i < 16; i++) {
        if (sdk_downloads[i].used && sdk_downloads[i].handle == handle) return &sdk_downloads[i];
        if (!sdk_downloads[i].used && free_slot == NULL) free_slot = &sdk_downloads[i];
    }
    if (!create || free_slot == NULL) return NULL;
    memset(free_slot, 0, sizeof(*free_slot));
    free_slot->used = 1;
    free_slot->handle = handle;
    return free_slot;
}

/* Ends a download under way before its end (media lock held): the file stays as far as it was written. */
static void sdk_download_cancel(sdk_download *d) {
    if (d == NULL || !d->busy) return;
    if (d->m.f != NULL) fclose(d->m.f);
    free(d->m.sizes);
    free(d->m.sync);
    d->busy = 0;
}

/*
 * A download by time (nativeStartDownloadByTime: the app passes the channel, the destination file
 * and whether to take the sub stream in the places named playbackOrDownload, passWord and
 * isDownload, then the start and the end): after its answer, the camera writes the asked time's
 * frames to the file, a quarter of them a frame-thread tick, each reported
 * (E_BC_CMD_DOWNLOAD_CUT_PROGRESS: the bytes written, the file's size; the last report the whole
 * file). A file it cannot write, or a device that closes: a report with E_BC_RSP_INVALID.
 */
static void sdk_answer_download(JNIEnv *env, sdk_job *job) {
    char path[1024] = "";
    int from[6] = {0}, to[6] = {0}, channel = 0, sub = 0, w, h;
    sdk_answer_cmd(env, job->cmdName, job->handle, job->channel, job->result, NULL, NULL);
    if (job->result != sdk_rsp_ok(env)) return;
    pthread_mutex_lock(&sdk_lock);
    for (int i = 0; i < SDK_MAX_STORED; i++) {
        sdk_stored *s = &sdk_store_slots[i];
        if (s->used && s->handle == job->handle && s->native == job->native && s->n >= 18) {
            channel = s->v[1].i;
            sdk_copy_jstring(env, s->v[4].l, path, sizeof(path));
            sub = s->v[5].z;
            for (int k = 0; k < 6; k++) {
                from[k] = s->v[6 + k].i;
                to[k] = s->v[12 + k].i;
            }
        }
    }
    pthread_mutex_unlock(&sdk_lock);
    long long seconds = sdk_seconds(to) - sdk_seconds(from);
    int frames = seconds > 0 ? (int) (seconds * SDK_FPS) : 1;
    sdk_stream_size(env, job->handle, channel, sub ? 1 : 0, &w, &h);
    sdk_mp4 dry;
    sdk_mp4_begin(&dry, NULL, w, h);
    for (int i = 0; i < frames; i++) sdk_mp4_add(&dry);
    sdk_download_report failed = {job->handle, sdk_rsp_invalid(env), 0, sdk_mp4_end(&dry)};
    sdk_media_lock_take();
    sdk_download *d = sdk_download_of(job->handle, 1);
    int ok = d != NULL;
    if (ok) {
        sdk_download_cancel(d);
        ok = path[0] != '\0' && sdk_mp4_begin(&d->m, path, w, h);
        d->busy = ok;
        d->frames = frames;
        d->total = failed.total;
        sdk_pump_start(env);
    }
    sdk_media_lock_give();
    if (!ok) sdk_answer_cmd(env, "E_BC_CMD_DOWNLOAD_CUT_PROGRESS", job->handle, -1, failed.result, sdk_download_value, &failed);
}

/* A frame-thread tick of the downloads under way (media lock held): the reports to send. */
static int sdk_download_step(JNIEnv *env, sdk_download_report *reports) {
    int n = 0;
    for (int i = 0; i < 16; i++) {
        sdk_download *d = &sdk_downloads[i];
        if (!d->used || !d->busy) continue;
        sdk_download_report *r = &reports[n++];
        r->handle = d->handle;
        r->result = sdk_rsp_ok(env);
        r->total = d->total;
        if (sdk_is_open(d->handle) != 1) {
            sdk_download_cancel(d);
            r->result = sdk_rsp_invalid(env);
            r->current = 0;
            continue;
        }
        for (int k = 0; k < (d->frames + 3) / 4 && d->m.n < d->frames; k++) sdk_mp4_add(&d->m);
        if (d->m.n < d->frames) {
            r->current = d->m.pos;
        } else {
            r->current = sdk_mp4_end(&d->m);
            d->busy = 0;
        }
    }
    return n;
}

/* Whether a download is under way; stopping one ends it and answers its file's path (bytes), else empty. */
static jboolean sdk_downloading(jint handle) {
    sdk_media_lock_take();
    sdk_download *d = sdk_download_of(handle, 0);
    jboolean busy = d != NULL && d->busy ? JNI_TRUE : JNI_FALSE;
    sdk_media_lock_give();
    return busy;
}

static jbyteArray sdk_stop_download(JNIEnv *env, jint handle) {
    char path[1024] = "";
    sdk_media_lock_take();
    sdk_download *d = sdk_download_of(handle, 0);
    if (d != NULL && d->busy) {
        memcpy(path, d->m.path, sizeof(path));
        sdk_download_cancel(d);
    }
    sdk_media_lock_give();
    jbyteArray b = (*env)->NewByteArray(env, (jsize) strlen(path));
    (*env)->SetByteArrayRegion(env, b, 0, (jsize) strlen(path), (const jbyte *) path);
    return b;
}

/* ---- converting a frame (the app passes its YUV type, width, height, Y, UV and ARGB buffers in the places nativeYUV420TORGB32 names yuvWidth, yuvHeight, index, y420sp, rgb32, faceInfo) ---- */

static jint sdk_yuv_to_rgb(JNIEnv *env, jint type, jint w, jint h, jobject yb, jobject uvb, jobject rgbb) {
    unsigned char *y = yb != NULL ? (*env)->GetDirectBufferAddress(env, yb) : NULL;
    unsigned char *uv = uvb != NULL ? (*env)->GetDirectBufferAddress(env, uvb) : NULL;
    unsigned char *out = rgbb != NULL ? (*env)->GetDirectBufferAddress(env, rgbb) : NULL;
    if (y == NULL || uv == NULL || out == NULL || w <= 0 || h <= 0
            || (*env)->GetDirectBufferCapacity(env, yb) < (jlong) w * h
            || (*env)->GetDirectBufferCapacity(env, uvb) < (jlong) w * h / 2
            || (*env)->GetDirectBufferCapacity(env, rgbb) < (jlong) w * h * 4) return sdk_rsp_invalid(env);
    size_t quarter = (size_t) w * h / 4;
    for (int r = 0; r < h; r++) {
        for (int c = 0; c < w; c++) {
            int u, v;
            size_t planar = (size_t) (r / 2) * (w / 2) + c / 2, packed = (size_t) (r / 2) * w + (c / 2) * 2;
            switch (type) {
                case 1: v = uv[planar]; u = uv[quarter + planar]; break;     /* YV12 */
                case 2: u = uv[packed]; v = uv[packed + 1]; break;            /* NV12 */
                case 3: v = uv[packed]; u = uv[packed + 1]; break;            /* NV21 */
                default: u = uv[planar]; v = uv[quarter + planar]; break;     /* I420 */
            }
            int cy = 298 * (y[(size_t) r * w + c] - 16), d = u - 128, e = v - 128;
            int rgb[3] = {(cy + 409 * e + 128) >> 8, (cy - 100 * d - 208 * e + 128) >> 8, (cy + 516 * d + 128) >> 8};
            unsigned char *p = out + ((size_t) r * w + c) * 4;
            p[0] = 0xFF;
            for (int i = 0; i < 3; i++) p[i + 1] = (unsigned char) (rgb[i] < 0 ? 0 : rgb[i] > 255 ? 255 : rgb[i]);
        }
    }
    return sdk_rsp_ok(env);
}

/* ---- the encode table, answered at once on the asking thread (nativeGetEncodeTable): the app never reads it half-filled ---- */

static jint sdk_encode_table_now(JNIEnv *env, jint handle, jint channel) {
    if (sdk_is_open(handle) != 1) return sdk_rsp_invalid(env);
    sdk_answer_cmd(env, "E_BC_CMD_CHANNEL_ENCODE_TABLE", handle, channel, sdk_rsp_ok(env), NULL, NULL);
    return sdk_rsp_ok(env);
}
