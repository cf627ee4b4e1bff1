/* Stand-in for the keyboard's native prediction engine (libdisambigtools), written from its Java callers
 * in com.zenvibex.disambigtools. Word list, bigrams and the learned-word log are plain text files. */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wctype.h>

#define F(r, n) JNIEXPORT r JNICALL Java_com_zenvibex_disambigtools_DisambigToolsJNI_##n
#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)
#define MAX_CHARS 64
#define MAX_RESULTS 16

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

typedef struct { int schema, ngram, vocab; } Version;
typedef struct { int n, k[128]; float sigma; } Layout; /* keys in one-row order, lower case */
typedef struct { char *k; int ref, mut, gone; } Entry; /* word, or bigram "prev\tnext" */
typedef struct { Entry *e; int n, cap; } Table;
typedef struct { float s; char *t; int tier; } Result;
typedef struct { int n; Result r[MAX_RESULTS]; } Results;
typedef struct { Layout p; Table w, g; char *db, *ver, *last; int ngram; Results res; } Engine;

static Results none;

/* UTF-8 helpers: only BMP text is kept, so NewStringUTF gets plain 1-3 byte sequences */
static int dec(const char **p) {
	const unsigned char *s = (const unsigned char *)*p;
	int c = *s++, n = 0, min = 0;
	if (c >= 0xF0 || (c >= 0x80 && c < 0xC2)) c = -1;
	else if (c >= 0xE0) { n = 2; c &= 15; min = 0x800; }
	else if (c >= 0xC0) { n = 1; c &= 31; }
	while (c >= 0 && n--) {
		if ((*s & 0xC0) != 0x80) c = -1;
		else c = c << 6 | (*s++ & 63);
	}
	*p = (const char *)s;
	return c < min || (c >= 0xD800 && c < 0xE000) ? -1 : c;
}

static int enc(int c, char *o) {
	if (c < 0x80) { o[0] = c; return 1; }
	if (c < 0x800) { o[0] = 0xC0 | c >> 6; o[1] = 0x80 | (c & 63); return 2; }
	o[0] = 0xE0 | c >> 12; o[1] = 0x80 | (c >> 6 & 63); o[2] = 0x80 | (c & 63); return 3;
}

static int lc(int c) { return c < 128 ? (c >= 'A' && c <= 'Z' ? c + 32 : c) : (int)towlower(c); }

/* code points of s into o (max MAX_CHARS); -1 if invalid, empty or too long */
static int cps(const char *s, int *o) {
	int n = 0;
	while (*s) {
		int c = dec(&s);
		if (c <= 0 || n >= MAX_CHARS) return -1;
		o[n++] = c;
	}
	return n ? n : -1;
}

static char *lower(const char *s) {
	char *o = malloc(strlen(s) * 3 + 1), *q = o;
	while (*s) {
		int c = dec(&s);
		if (c > 0) q += enc(lc(c), q);
	}
	*q = 0;
	return o;
}

static int ok(const char *s) {
	int c[MAX_CHARS];
	return s && cps(s, c) > 0 && !strpbrk(s, "\t\n\r");
}

/* open-addressing string table */
static unsigned hash(const char *s) {
	unsigned h = 2166136261u;
	while (*s) h = (h ^ (unsigned char)*s++) * 16777619u;
	return h;
}

static Entry *get(Table *t, const char *k, int add) {
	if (!t->cap) {
		if (!add) return NULL;
		t->cap = 1024;
		t->e = calloc(t->cap, sizeof(Entry));
	}
	unsigned i = hash(k) & (t->cap - 1);
	while (t->e[i].k) {
		if (!strcmp(t->e[i].k, k)) return &t->e[i];
		i = (i + 1) & (t->cap - 1);
	}
	if (!add) return NULL;
	if (2 * (t->n + 1) > t->cap) {
		Table u = { calloc(t->cap * 2, sizeof(Entry)), 0, t->cap * 2 };
		for (int j = 0; j < t->cap; j++)
			if (t->e[j].k) {
				unsigned x = hash(t->e[j].k) & (u.cap - 1);
				while (u.e[x].k) x = (x + 1) & (u.cap - 1);
				u.e[x] = t->e[j];
				u.n++;
			}
		free(t->e);
		*t = u;
		return get(t, k, 1);
	}
	t->n++;
	t->e[i].k = strdup(k);
	return &t->e[i];
}

static void tfree(Table *t) {
	for (int i = 0; i < t->cap; i++) free(t->e[i].k);
	free(t->e);
	memset(t, 0, sizeof(Table));
}

/* a word as learned or shown: the exact entry, else its lower-case one */
static Entry *word(Engine *d, const char *w, int add) {
	Entry *e = get(&d->w, w, 0);
	if (!e) {
		char *l = lower(w);
		e = get(&d->w, l, 0);
		free(l);
	}
	return e ? e : get(&d->w, w, add);
}

static Entry *bigram(Engine *d, const char *prev, const char *next, int add) {
	char *l = lower(prev), *k = malloc(strlen(l) + strlen(next) + 2);
	sprintf(k, "%s\t%s", l, next);
	Entry *e = get(&d->g, k, add);
	free(l);
	free(k);
	return e;
}

/* reads "word\tcount" and "prev\tnext\tcount" lines; as ref counts, or as a log whose last line wins */
static int load(Engine *d, const char *path, int mut) {
	FILE *f = path ? fopen(path, "r") : NULL;
	char *line = NULL, *a[3];
	size_t cap = 0;
	if (!f) return 0;
	while (getline(&line, &cap, f) > 0) {
		int n = 0;
		line[strcspn(line, "\r\n")] = 0;
		if (*line == '#') continue;
		for (char *s = line; n < 3; s++) {
			a[n++] = s;
			if (!(s = strchr(s, '\t'))) break;
			*s = 0;
		}
		if (n < 2) continue;
		int c = atoi(a[n - 1]);
		Entry *e = n == 2 ? (ok(a[0]) ? get(&d->w, a[0], 1) : NULL) : ok(a[0]) && ok(a[1]) ? bigram(d, a[0], a[1], 1) : NULL;
		if (!e || c < 0) continue;
		if (!mut) e->ref += c;
		else { e->mut = c; e->gone = !c && n == 2; }
	}
	free(line);
	fclose(f);
	return 1;
}

static void wver(const char *path, Version *v) {
	FILE *f = path ? fopen(path, "w") : NULL;
	if (!f) return;
	fprintf(f, "schema=%d\nngram=%d\nvocab=%d\n", v->schema, v->ngram, v->vocab);
	fclose(f);
}

static Version *rver(const char *path) {
	Version *v = calloc(1, sizeof(Version));
	FILE *f = path ? fopen(path, "r") : NULL;
	char k[32];
	int x;
	if (!f) return v;
	while (fscanf(f, " %31[^=\n]=%d", k, &x) == 2)
		if (!strcmp(k, "schema")) v->schema = x;
		else if (!strcmp(k, "ngram")) v->ngram = x;
		else if (!strcmp(k, "vocab")) v->vocab = x;
	fclose(f);
	return v;
}

/* compacted learned data: learned and forgotten words, learned bigrams */
static void save(Engine *d, const char *db, const char *ver) {
	FILE *f = db ? fopen(db, "w") : NULL;
	Version v = { 1, d->ngram, 0 };
	if (f) {
		for (int i = 0; i < d->w.cap; i++) {
			Entry *e = &d->w.e[i];
			if (e->k && (e->mut || e->gone)) fprintf(f, "%s\t%d\n", e->k, e->mut);
		}
		for (int i = 0; i < d->g.cap; i++) {
			Entry *e = &d->g.e[i];
			if (e->k && e->mut) fprintf(f, "%s\t%d\n", e->k, e->mut);
		}
		fclose(f);
	}
	wver(ver, &v);
}

static void append(Engine *d, const char *k, int c) {
	FILE *f = d->db ? fopen(d->db, "a") : NULL;
	if (!f) return;
	fprintf(f, "%s\t%d\n", k, c);
	fclose(f);
}

static void clearmut(Engine *d) {
	for (int i = 0; i < d->w.cap; i++) d->w.e[i].mut = d->w.e[i].gone = 0;
	for (int i = 0; i < d->g.cap; i++) d->g.e[i].mut = 0;
	free(d->last);
	d->last = NULL;
}

/* results, best first: lower tier, then higher score */
static void reset(Results *r) {
	for (int i = 0; i < r->n; i++) {
		free(r->r[i].t);
		r->r[i].t = NULL;
	}
	r->n = 0;
}

static int has(Results *r, const char *t) {
	for (int i = 0; i < r->n; i++)
		if (!strcmp(r->r[i].t, t)) return 1;
	return 0;
}

static void put(Results *r, int max, int tier, float s, const char *t) {
	int i = r->n;
	while (i > 0 && (r->r[i - 1].tier > tier || (r->r[i - 1].tier == tier && r->r[i - 1].s < s))) i--;
	if (i >= max) return;
	if (r->n == max) free(r->r[--r->n].t);
	memmove(&r->r[i + 1], &r->r[i], (r->n - i) * sizeof(Result));
	r->r[i] = (Result){ s, strdup(t), tier };
	r->n++;
}

static int freq(Entry *e) { return e && !e->gone ? e->ref + e->mut : 0; }

static int pos(Layout *p, int c) {
	for (int i = 0; i < p->n; i++)
		if (p->k[i] == c) return i;
	return -1;
}

/* next words: bigram successors of before, topped up with frequent words */
static Results *predict(Engine *d, const char *before) {
	char *l = lower(before ? before : "");
	size_t n = strlen(l);
	Results tmp = { 0 };
	reset(&d->res);
	for (int i = 0; i < d->g.cap; i++) {
		Entry *e = &d->g.e[i];
		if (e->k && !strncmp(e->k, l, n) && e->k[n] == '\t' && freq(word(d, e->k + n + 1, 0)))
			put(&d->res, 10, 0, e->ref + e->mut, e->k + n + 1);
	}
	for (int i = 0; i < d->w.cap; i++)
		if (freq(&d->w.e[i]) && !has(&d->res, d->w.e[i].k)) put(&tmp, 10, 1, freq(&d->w.e[i]), d->w.e[i].k);
	for (int i = 0; i < tmp.n && d->res.n < 10; i++) put(&d->res, 10, 1, tmp.r[i].s, tmp.r[i].t);
	reset(&tmp);
	free(l);
	return &d->res;
}

static Results *disambiguate(Engine *d, const char *a, const char *b) {
	int ta[MAX_CHARS], tw[MAX_CHARS], pa[MAX_CHARS], n;
	if (!a || !*a) return predict(d, b);
	n = cps(a, ta);
	reset(&d->res);
	if (n < 0) return &d->res;
	for (int i = 0; i < n; i++) pa[i] = pos(&d->p, lc(ta[i]));
	float s2 = 2 * d->p.sigma * d->p.sigma;
	for (int i = 0; i < d->w.cap; i++) {
		Entry *e = &d->w.e[i];
		int m, pen = 0, j = 0, f = freq(e);
		if (!f || (m = cps(e->k, tw)) < n) continue;
		for (; j < n; j++) {
			int c = lc(tw[j]), q = pos(&d->p, c), x = q - pa[j];
			if (q < 0 || pa[j] < 0 ? c != lc(ta[j]) : x * x > 4) break;
			if (q >= 0 && pa[j] >= 0) pen += x * x;
		}
		if (j < n) continue;
		Entry *g = b ? bigram(d, b, e->k, 0) : NULL;
		put(&d->res, MAX_RESULTS, m > n ? 2 : pen > 0, logf(f) - pen / s2 + logf(1 + (g ? g->ref + g->mut : 0)), e->k);
	}
	if (ta[0] != lc(ta[0]))
		for (int i = 0; i < d->res.n; i++) {
			const char *s = d->res.r[i].t;
			int c = dec(&s);
			char *t = malloc(strlen(s) + 4);
			strcpy(t + enc(towupper(c), t), s);
			free(d->res.r[i].t);
			d->res.r[i].t = t;
		}
	return &d->res;
}

static int learn1(Engine *d, const char *w, int force) {
	Entry *e = word(d, w, 1);
	e->mut++;
	e->gone = 0;
	append(d, e->k, e->mut);
	if (!force) {
		if (d->last) {
			Entry *g = bigram(d, d->last, e->k, 1);
			append(d, g->k, ++g->mut);
		}
		free(d->last);
		d->last = strdup(e->k);
	}
	return 1;
}

static char *js(JNIEnv *env, jstring s) {
	const char *u = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	char *r = u ? strdup(u) : NULL;
	if (u) (*env)->ReleaseStringUTFChars(env, s, u);
	return r;
}

#define ENGINE ((Engine *)(intptr_t)ptr)

F(jlong, new_1Version)(JNIEnv *env, jclass c, jstring path) {
	char *p = js(env, path);
	LOCK;
	Version *v = rver(p);
	UNLOCK;
	free(p);
	return (jlong)(intptr_t)v;
}

F(void, delete_1Version)(JNIEnv *env, jclass c, jlong ptr) { LOCK; free((Version *)(intptr_t)ptr); UNLOCK; }
F(void, Version_1schema_1set)(JNIEnv *env, jclass c, jlong ptr, jobject o, jint x) { LOCK; ((Version *)(intptr_t)ptr)->schema = x; UNLOCK; }
F(void, Version_1ngram_1set)(JNIEnv *env, jclass c, jlong ptr, jobject o, jint x) { LOCK; ((Version *)(intptr_t)ptr)->ngram = x; UNLOCK; }
F(jint, Version_1schema_1get)(JNIEnv *env, jclass c, jlong ptr, jobject o) { LOCK; int x = ((Version *)(intptr_t)ptr)->schema; UNLOCK; return x; }
F(jint, Version_1ngram_1get)(JNIEnv *env, jclass c, jlong ptr, jobject o) { LOCK; int x = ((Version *)(intptr_t)ptr)->ngram; UNLOCK; return x; }
F(jint, Version_1vocab_1get)(JNIEnv *env, jclass c, jlong ptr, jobject o) { LOCK; int x = ((Version *)(intptr_t)ptr)->vocab; UNLOCK; return x; }

F(void, Version_1writeVersion)(JNIEnv *env, jclass c, jlong ptr, jobject o, jstring path) {
	char *p = js(env, path);
	LOCK;
	wver(p, (Version *)(intptr_t)ptr);
	UNLOCK;
	free(p);
}

F(void, setIcuDataDir)(JNIEnv *env, jclass c, jstring dir) {}

F(jlong, new_1KeyboardLayout)(JNIEnv *env, jclass c, jstring keys, jstring holes, jstring locale) {
	char *k = js(env, keys);
	LOCK;
	Layout *p = calloc(1, sizeof(Layout));
	for (const char *s = k ? k : ""; *s && p->n < 128;) {
		int ch = dec(&s);
		if (ch > 0) p->k[p->n++] = lc(ch);
	}
	UNLOCK;
	free(k);
	return (jlong)(intptr_t)p;
}

F(void, delete_1KeyboardLayout)(JNIEnv *env, jclass c, jlong ptr) { LOCK; free((Layout *)(intptr_t)ptr); UNLOCK; }

F(jlong, new_1DisambiguatorParams)(JNIEnv *env, jclass c, jlong lp, jobject l, jfloat smoothing, jfloat a2, jfloat a3, jfloat a4, jfloat a5) {
	LOCK;
	Layout *p = calloc(1, sizeof(Layout));
	if (lp) *p = *(Layout *)(intptr_t)lp;
	p->sigma = smoothing * p->n > 0 ? smoothing * p->n : 1.5f;
	UNLOCK;
	return (jlong)(intptr_t)p;
}

F(void, delete_1DisambiguatorParams)(JNIEnv *env, jclass c, jlong ptr) { LOCK; free((Layout *)(intptr_t)ptr); UNLOCK; }

F(jlong, new_1Disambiguator)(JNIEnv *env, jclass c, jlong pp, jobject po, jstring mainVer, jstring mainDb, jstring refVer, jstring refDb, jstring ngrams) {
	char *mv = js(env, mainVer), *md = js(env, mainDb), *rd = js(env, refDb), *ng = js(env, ngrams);
	LOCK;
	Engine *d = calloc(1, sizeof(Engine));
	d->p.sigma = 1.5f;
	if (pp) d->p = *(Layout *)(intptr_t)pp;
	d->db = md;
	d->ver = mv;
	Version *v = rver(mv);
	d->ngram = v->ngram;
	free(v);
	load(d, rd, 0);
	if (ng) {
		char *g = malloc(strlen(ng) + 6);
		sprintf(g, "%sngram", ng);
		load(d, g, 0);
		free(g);
	}
	load(d, md, 1);
	save(d, md, mv);
	UNLOCK;
	free(rd);
	free(ng);
	return (jlong)(intptr_t)d;
}

F(void, delete_1Disambiguator)(JNIEnv *env, jclass c, jlong ptr) {
	LOCK;
	Engine *d = ENGINE;
	if (d) {
		reset(&d->res);
		tfree(&d->w);
		tfree(&d->g);
		free(d->db);
		free(d->ver);
		free(d->last);
		free(d);
	}
	UNLOCK;
}

F(jlong, Disambiguator_1disambiguateWord)(JNIEnv *env, jclass c, jlong ptr, jobject o, jstring a, jstring b, jstring c2) {
	char *x = js(env, a), *y = js(env, b);
	LOCK;
	Results *r = ptr ? disambiguate(ENGINE, x, y) : &none;
	UNLOCK;
	free(x);
	free(y);
	return (jlong)(intptr_t)r;
}

F(jlong, Disambiguator_1predict)(JNIEnv *env, jclass c, jlong ptr, jobject o, jstring before) {
	char *x = js(env, before);
	LOCK;
	Results *r = ptr ? predict(ENGINE, x) : &none;
	UNLOCK;
	free(x);
	return (jlong)(intptr_t)r;
}

F(jboolean, Disambiguator_1learn)(JNIEnv *env, jclass c, jlong ptr, jobject o, jstring words, jint choice, jboolean force) {
	char *w = js(env, words), *sp = NULL;
	int r = 0;
	LOCK;
	for (char *t = w ? strtok_r(w, " \t\r\n", &sp) : NULL; ptr && t; t = strtok_r(NULL, " \t\r\n", &sp))
		if (ok(t)) r |= learn1(ENGINE, t, force);
	UNLOCK;
	free(w);
	return r;
}

F(jboolean, Disambiguator_1forget)(JNIEnv *env, jclass c, jlong ptr, jobject o, jstring word_) {
	char *w = js(env, word_);
	int r = 0;
	LOCK;
	if (ptr && ok(w)) {
		Entry *e = word(ENGINE, w, 1);
		r = freq(e) > 0;
		e->mut = 0;
		e->gone = 1;
		append(ENGINE, e->k, 0);
	}
	UNLOCK;
	free(w);
	return r;
}

F(void, Disambiguator_1resetMutable)(JNIEnv *env, jclass c, jlong ptr, jobject o) {
	LOCK;
	if (ptr) {
		clearmut(ENGINE);
		save(ENGINE, ENGINE->db, ENGINE->ver);
	}
	UNLOCK;
}

F(void, Disambiguator_1exportMutable)(JNIEnv *env, jclass c, jlong ptr, jobject o, jstring ver, jstring db) {
	char *v = js(env, ver), *b = js(env, db);
	LOCK;
	if (ptr) {
		save(ENGINE, b, v);
		save(ENGINE, ENGINE->db, ENGINE->ver);
	}
	UNLOCK;
	free(v);
	free(b);
}

F(void, Disambiguator_1importMutable)(JNIEnv *env, jclass c, jlong ptr, jobject o, jstring ver, jstring db) {
	char *v = js(env, ver), *b = js(env, db);
	FILE *fv = v ? fopen(v, "r") : NULL, *fb = b ? fopen(b, "r") : NULL;
	LOCK;
	Version *x = rver(v);
	if (!ptr || !fv || !fb || x->schema != 1) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), "unusable backup");
	} else {
		clearmut(ENGINE);
		load(ENGINE, b, 1);
		save(ENGINE, ENGINE->db, ENGINE->ver);
	}
	UNLOCK;
	free(x);
	if (fv) fclose(fv);
	if (fb) fclose(fb);
	free(v);
	free(b);
}

F(jint, DisambiguatorResults_1n_1get)(JNIEnv *env, jclass c, jlong ptr, jobject o) { LOCK; int n = ptr ? ((Results *)(intptr_t)ptr)->n : 0; UNLOCK; return n; }

F(jlong, DisambiguatorResults_1getResult)(JNIEnv *env, jclass c, jlong ptr, jobject o, jint i) {
	LOCK;
	Results *r = ptr ? (Results *)(intptr_t)ptr : &none;
	Result *x = &r->r[i < 0 || i >= r->n ? 0 : i];
	UNLOCK;
	return (jlong)(intptr_t)x;
}

F(void, delete_1DisambiguatorResults)(JNIEnv *env, jclass c, jlong ptr) {}
F(void, delete_1DisambiguatorResult)(JNIEnv *env, jclass c, jlong ptr) {}
F(jfloat, DisambiguatorResult_1score_1get)(JNIEnv *env, jclass c, jlong ptr, jobject o) { LOCK; float s = ((Result *)(intptr_t)ptr)->s; UNLOCK; return s; }
F(jlong, DisambiguatorResult_1entry_1get)(JNIEnv *env, jclass c, jlong ptr, jobject o) { LOCK; jlong e = (jlong)(intptr_t)&((Result *)(intptr_t)ptr)->t; UNLOCK; return e; }

/* a VocabEntry is a pointer to its text */
F(jlong, new_1VocabEntry)(JNIEnv *env, jclass c) { LOCK; void *e = calloc(1, sizeof(char *)); UNLOCK; return (jlong)(intptr_t)e; }
F(void, delete_1VocabEntry)(JNIEnv *env, jclass c, jlong ptr) { LOCK; free((void *)(intptr_t)ptr); UNLOCK; }

F(jstring, VocabEntry_1text_1get)(JNIEnv *env, jclass c, jlong ptr, jobject o) {
	LOCK;
	char **t = (char **)(intptr_t)ptr, *s = strdup(t && *t ? *t : "");
	UNLOCK;
	jstring r = (*env)->NewStringUTF(env, s);
	free(s);
	return r;
}
