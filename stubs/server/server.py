#!/usr/bin/env python3
"""Stand-in for the care server of the nurse-station app (com.obsalor.nurse).

The real backend can't be had here; this is a small working replacement: Python 3 standard
library only, listening on this machine only (127.0.0.1, or the loopback address --host names), data loaded from data.json (next to this file) and
kept in memory while it runs.

Start:  python3 stubs/server/server.py [--host 127.0.0.1] [--http-port 9000] [--socket-port 30000]
                                        [--heartbeat 20] [--data path/to/data.json]
        (or env NURSE_HTTP_PORT, NURSE_SOCKET_PORT, NURSE_HEARTBEAT, NURSE_DATA)

Users (data.json keeps the MD5 of the password): nurse1 / 123456 (role 1, care area),
nurse2 / 654321 (role 1, independent living), admin / admin888 (role 0, all areas).

HTTP (port 9000), replies {"status":0,"data":...} or {"status":<non-zero>,"message":...}:
  POST /api/login/          {"userName","password":md5}  -> sets cookie "sessionid"
  GET  /api/logout/
  GET  /api/device/?community=&building=&floor=          (ids <= 0 or missing match any)
  GET  /api/orgs/{org}
  POST /api/restore/        {"device":"1001"}             clears the alarm, logs it, pushes "remove"
  GET  /api/log/?device=&pageNumber=&pageSize=            newest first, pageTotal = page count
  GET  /api/live/{device}[?pre_week=n]                    the week (Mon..Sun) n weeks back
  GET  /api/app_update_description/
  GET  /heartbreathe/{device}/2020-MM-dd   GET /respiratory/{device}/2020-MM-dd
  GET  /sleepstage/{device}/2020-MM-dd     GET /rollover/{device}/2020-MM-dd
       (the year in these paths is ignored: MM-dd is the latest such day up to today)
  The /api/ routes other than login, logout and app_update_description need the session cookie.
  A "day" runs from 12:00 the day before to 12:00 of its date, as the app draws it (afterDay
  in app/Vals.kt: a day is over at 12:00 of its date; the daily tab's time tip). Daily: week 1..7
  (Mon..Sun), date MM-dd, call/urgent/leave_bed counted from the alarm log, turnover the turning
  records, onbed/onbed_night seconds in bed (whole day / 20:00-08:00), record [{start,end,type}]
  in epoch seconds, type 1 in bed, 2 turning, 0 not working (out of bed = no record).
  Sleep stages: rows of one clock hour, percents of the hour, phase 0 out of bed, -1 awake,
  1..4 sleep depth, -2 REM, each row closed by {"percent":0,"phase":10000}.
  Turn-overs: times[i] = turn-overs starting in the 20 minutes from 12:00 + 20*i min,
  max = the largest slot, total_time = all turn-overs of the day (= Daily.turnover).

Bedside reports: one JSON object, either as a line on this program's stdin or as the body of
  POST /stub/report, e.g.
    {"device":"1001","event":"call"}
    {"device":"1001","event":"heart_breathe","heart":72,"breathe":16}
    {"device":"1001","event":"heart_ex","value":128}          (optional "status":0|1, "desc")
  events: call, sos, voice_sos, out_of_bed, in_bed, heart_breathe, heart_ex, breathe_ex,
          online, offline, restore
  The device is updated, its alarm log appended, and the event pushed over the socket to the
  nurses of that watch area (and to any nurse whose session last listed the device's floor).
  The reply (stdout line or HTTP body) is {"status":0,"data":<device>} or an error.

Socket (port 30000): one JSON object a line, UTF-8, as written at the top of
  src/main/java/com/obsalor/nurse/connection/Listener.kt:
  app -> server {"cmd":"login","cookie","imei","watchArea"} {"cmd":"push","status":0|1} {"cmd":"logout"}
  server -> app {"cmd":"login","status"} {"cmd":"heartbeat","time"} {"cmd":"push","status"}
                {"cmd":"call"|"sos"|"voice_sos"|"out_of_bed"|"remove"|"status"|"heart_breathe"|
                        "heart_ex"|"breathe_ex","data":<device>}
"""

import argparse
import hashlib
import hmac
import json
import math
import os
import random
import socketserver
import sys
import threading
import time
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LOCK = threading.RLock()
START = datetime.now().replace(microsecond=0)

DATA = {}
USERS = {}        # userName -> user
USERS_BY_ID = {}  # id -> user
FLOORS = {}       # floor_id -> dict(org, community, building, floor)
DEVICES = {}      # device id -> live state (dict)
ORDER = []        # device ids in data order
LOGS = {}         # device id -> [(datetime, logType)]
HISTORY = {}      # device id -> [(datetime, kind)] reported bed-state changes; kind 1 in bed,
                  # -1 out of bed, 0 not working. Before the first one the generated record holds.
KIND = {}         # device id -> its kind now
READINGS = {}     # device id -> [(datetime, heart, breathe)] reported since start
REVOKED = set()   # logged-out session tokens
LAST_FLOOR = {}   # session token -> floor_id of its last device list
CLIENTS = []      # socket clients

LOG_CODES = {1: 0, 2: 4, 3: 6}       # sos code -> log type of the alarm (release is +1)
SOS_EVENTS = {"call": 1, "sos": 2, "voice_sos": 3}


def hm(t):
    return t.strftime("%H:%M")


def epoch(t):
    return int(time.mktime(t.timetuple()))


# ---------------------------------------------------------------- data

def load(path):
    with open(path, encoding="utf-8") as f:
        DATA.update(json.load(f))
    for u in DATA["users"]:
        USERS[u["userName"]] = u
        USERS_BY_ID[u["id"]] = u
    for org in DATA["orgs"]:
        for c in org["communities"]:
            for b in c["buildings"]:
                for fl in b["floors"]:
                    FLOORS[fl["floor_id"]] = {"org": org, "community": c, "building": b, "floor": fl}
    for r in DATA["residents"]:
        s = r["state"]
        dev = r["device"]
        ago = s.get("alarm_minutes_ago", 0)
        t = hm(START - timedelta(minutes=ago)) if ago else ""
        DEVICES[dev] = {
            "resident": r,
            "deviceStatus": s["deviceStatus"], "sensor": s["sensor"], "onBed": s["onBed"],
            "sos": s["sos"], "warning": s["warning"], "time": t,
            "heart": {"status": s.get("heart_status", 0), "value": s.get("heart_value", s["heart"]),
                      "desc": desc("heart", s.get("heart_value", s["heart"]), s.get("heart_status", 0)),
                      "time": t if s.get("heart_status") else ""},
            "breathe": {"status": s.get("breathe_status", 0),
                        "value": s.get("breathe_value", s["breathe"]),
                        "desc": desc("breathe", s.get("breathe_value", s["breathe"]), s.get("breathe_status", 0)),
                        "time": t if s.get("breathe_status") else ""},
            "heart_rate": s["heart"], "breathe_rate": s["breathe"],
        }
        ORDER.append(dev)
        HISTORY[dev] = []
        KIND[dev] = kind(DEVICES[dev])
        READINGS[dev] = []
        # the generated alarm log of the past days, up to the start of this server
        logs = []
        first = current_day(START) - timedelta(days=DATA.get("history_days", 35))
        d = first
        while d <= current_day(START):
            for a, b, code in generated(dev, d)["pairs"]:
                if b < START:
                    logs += [(a, code), (b, code + 1)]
            d += timedelta(days=1)
        opened = START - timedelta(minutes=ago)
        if s["sos"] in LOG_CODES:
            logs.append((opened, LOG_CODES[s["sos"]]))
        if s["warning"] == 1:
            logs.append((opened, 2))
        logs.sort(key=lambda x: x[0])
        LOGS[dev] = logs


def desc(what, value, status):
    if what == "heart":
        if not status:
            return "心率正常"
        return "心率过快" if value > 100 else "心率过缓" if value < 50 else "心率异常"
    if not status:
        return "呼吸正常"
    return "呼吸过快" if value > 24 else "呼吸过缓" if value < 10 else "呼吸异常"


def kind(st):
    if st["deviceStatus"] != 1 or st["sensor"] != 1:
        return 0
    return 1 if st["onBed"] == 1 else -1


def alarming(st):
    if st["deviceStatus"] != 1:
        return False
    return st["sos"] > 0 or (st["sensor"] == 1 and (
        st["warning"] == 1 or st["heart"]["status"] == 1 or st["breathe"]["status"] == 1))


def status_text(st):
    if st["deviceStatus"] != 1:
        return "设备离线"
    if st["sos"] in (1, 2, 3):
        return {1: "普通呼叫", 2: "紧急呼叫", 3: "语音求救"}[st["sos"]]
    if st["sensor"] != 1:
        return "传感器离线"
    if st["warning"] == 1:
        return "正在起床"
    return "在床" if st["onBed"] == 1 else "离床"


def device_json(dev):
    st = DEVICES[dev]
    r = st["resident"]
    where = FLOORS[r["floor_id"]]
    wa = where["floor"]["watchArea"]
    area_name = DATA["areas"].get(str(wa), "")

    def hb(x):
        return {"device_id": int(dev), "status": x["status"], "value": x["value"], "desc": x["desc"],
                "time": x["time"]}

    return {
        "device": dev,
        "deviceStatus": st["deviceStatus"], "sensor": st["sensor"], "sos": st["sos"],
        "warning": st["warning"], "onBed": st["onBed"], "time": st["time"],
        "heart": hb(st["heart"]), "breathe": hb(st["breathe"]),
        "elderly": {
            "name": r["name"], "gender": r["gender"], "age": r["age"], "phone": r["phone"],
            "emergency": r["emergency"], "device": dev, "watchArea": wa,
            "state": status_text(st), "time": st["time"],
            "org": where["org"]["name"], "org_id": where["org"]["org_id"],
            "community": where["community"]["name"], "community_id": where["community"]["community_id"],
            "area": area_name, "area_id": wa,
            "building": where["building"]["name"], "building_id": where["building"]["building_id"],
            "floor": where["floor"]["name"], "floor_id": r["floor_id"],
            "room": r["room"], "room_id": r["room_id"],
            "heart_rate": st["heart_rate"], "breathe_rate": st["breathe_rate"],
        },
    }


# ---------------------------------------------------------------- generated history

def current_day(t):
    """The app's day runs from noon to noon and is named by the date it ends on: the day a moment
    belongs to."""
    return (t + timedelta(hours=12)).date()


def noon(d):
    """When day d starts: 12:00 of the date before."""
    return datetime(d.year, d.month, d.day, 12) - timedelta(days=1)


_GEN = {}


def generated(dev, d):
    """Records and alarm log pairs (alarm, release, logType) of device dev on day d, from the
    seed (not clipped)."""
    key = (dev, d)
    if key in _GEN:
        return _GEN[key]
    r = DEVICES[dev]["resident"]
    s = r["state"]
    rng = random.Random("%s:%s:%s" % (DATA["seed"], dev, d.isoformat()))
    start = noon(d)
    end = start + timedelta(hours=24) - timedelta(seconds=1)
    out = {"records": [], "pairs": []}
    # a device that is offline or has its sensor off stopped working two days ago
    if (s["deviceStatus"] != 1 or s["sensor"] != 1) and (current_day(START) - d).days < 2:
        out["records"].append((start, end, 0))
        _GEN[key] = out
        return out
    runs = []
    if rng.random() < 0.6:
        nap = start + timedelta(minutes=60 + rng.randint(0, 60))
        runs.append((nap, nap + timedelta(minutes=rng.randint(40, 100))))
    night_s = start + timedelta(minutes=8 * 60 + 30 + rng.randint(0, 120))
    night_e = start + timedelta(minutes=17 * 60 + 30 + rng.randint(0, 120))
    getups = []
    for _ in range(rng.choice([0, 1, 1, 2])):
        g = night_s + timedelta(minutes=rng.randint(60, int((night_e - night_s).seconds / 60) - 60))
        g2 = g + timedelta(minutes=rng.randint(4, 15))
        if all(g2 < a or g > b for a, b in getups):
            getups.append((g, g2))
    getups.sort()
    t = night_s
    for g, g2 in getups:
        runs.append((t, g))
        out["pairs"].append((g, g2, 2))
        t = g2
    runs.append((t, night_e))
    for a, b in runs:
        t = a
        while t < b:
            turn = t + timedelta(minutes=rng.randint(30, 90))
            if turn + timedelta(minutes=3) >= b:
                out["records"].append((t, b, 1))
                break
            out["records"].append((t, turn, 1))
            t = turn + timedelta(minutes=rng.randint(1, 3))
            out["records"].append((turn, t, 2))
    afternoon = int((night_s - start).seconds / 60) - 60
    for code, n in ((0, rng.choice([0, 0, 1, 1, 2])), (4, 1 if rng.random() < 0.08 else 0),
                    (6, 1 if rng.random() < 0.06 else 0)):
        for _ in range(n):
            a = start + timedelta(minutes=30 + rng.randint(0, afternoon))
            out["pairs"].append((a, a + timedelta(minutes=rng.randint(2, 10)), code))
    out["records"].sort(key=lambda x: x[0])
    _GEN[key] = out
    return out


def clip(records, lo, hi):
    out = []
    for a, b, k in records:
        a2, b2 = max(a, lo), min(b, hi)
        if a2 < b2:
            out.append((a2, b2, k))
    return out


def cut(dev, now):
    """Until this moment the generated record holds; after it, the reported bed states."""
    return HISTORY[dev][0][0] if HISTORY[dev] else now


def day_records(dev, d, now):
    """Records of day d: generated up to the first reported bed-state change, then reported."""
    start = noon(d)
    end = min(start + timedelta(hours=24) - timedelta(seconds=1), now)
    recs = clip(generated(dev, d)["records"], start, min(end, cut(dev, now)))
    hist = HISTORY[dev]
    for i, (t, k) in enumerate(hist):
        t2 = hist[i + 1][0] if i + 1 < len(hist) else now
        if k in (0, 1):
            recs += clip([(t, t2, k)], start, end)
    recs.sort(key=lambda x: x[0])
    out = []
    for r in recs:
        if out and out[-1][2] == r[2] and out[-1][1] == r[0]:
            out[-1] = (out[-1][0], r[1], r[2])
        else:
            out.append(r)
    return out


def day_logs(dev, d, now):
    start = noon(d)
    end = start + timedelta(hours=24)
    return [(t, c) for t, c in LOGS[dev] if start <= t < end and t <= now]


def daily(dev, d, now):
    recs = day_records(dev, d, now)
    logs = day_logs(dev, d, now)
    night_a = noon(d) + timedelta(hours=8)
    night_b = noon(d) + timedelta(hours=20)
    onbed = sum((b - a).seconds for a, b, k in recs if k in (1, 2))
    night = sum((b - a).seconds for a, b, k in clip(recs, night_a, night_b) if k in (1, 2))
    return {
        "week": d.isoweekday(), "date": d.strftime("%m-%d"),
        "urgent": sum(1 for _, c in logs if c in (4, 6)),
        "call": sum(1 for _, c in logs if c == 0),
        "turnover": sum(1 for _, _, k in recs if k == 2),
        "leave_bed": sum(1 for _, c in logs if c == 2),
        "onbed": onbed, "onbed_night": night,
        "record": [{"start": epoch(a), "end": epoch(b), "type": k} for a, b, k in recs],
    }


def bed_runs(recs):
    """Joins in-bed and turning records into continuous runs [(start, end)]."""
    runs = []
    for a, b, k in recs:
        if k not in (1, 2):
            continue
        if runs and (a - runs[-1][1]).total_seconds() <= 60:
            runs[-1] = (runs[-1][0], b)
        else:
            runs.append((a, b))
    return runs


def series(dev, d, now):
    """Heart/breath segments of day d: [(start, [(heart, breathe)])], one sample a minute."""
    st = DEVICES[dev]
    segs = []
    c = min([cut(dev, now)] + [t for t, _, _ in READINGS[dev][:1]])
    for a, b in bed_runs(day_records(dev, d, now)):
        if a >= c:
            continue  # from then on only reported readings are known
        b = min(b, c)
        rng = random.Random("%s:%s:hb:%d" % (DATA["seed"], dev, epoch(a)))
        samples = []
        for i in range(int((b - a).total_seconds() // 60)):
            t = a + timedelta(minutes=i)
            sleep = 3 if (t.hour >= 23 or t.hour < 5) else 0
            h = st["heart_rate"] + round(4 * math.sin(i / 37.0)) + rng.randint(-2, 2) - sleep
            br = st["breathe_rate"] + round(1.5 * math.sin(i / 23.0)) + rng.randint(-1, 1) - (1 if sleep else 0)
            samples.append((h, br))
        if samples:
            segs.append((a, samples, None))
    lo, hi = noon(d), noon(d) + timedelta(hours=24)
    for t, h, br in READINGS[dev]:
        if lo <= t < hi:
            if segs and segs[-1][2] is not None and (t - segs[-1][2]).total_seconds() <= 300:
                segs[-1][1].append((h, br))
                segs[-1] = (segs[-1][0], segs[-1][1], t)
            else:
                segs.append((t, [(h, br)], t))
    return [(s[0], s[1]) for s in segs]


CYCLE = [1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 3, 3, 2, 2, -2, -2, -2]  # 5-minute steps


def sleep_stages(dev, d, now):
    """Rows of one clock hour each over the night's runs; phase 0 out of bed, -1 awake,
    1..4 sleep depth, -2 REM; each row ends with phase 10000."""
    a_night = noon(d) + timedelta(hours=6)   # 18:00
    b_night = noon(d) + timedelta(hours=21)  # 09:00
    runs = [(max(a, a_night), min(b, b_night)) for a, b in bed_runs(day_records(dev, d, now))
            if b > a_night and a < b_night]
    if not runs:
        return []
    minute_phase = {}
    for a, b in runs:
        # a 90-minute sleep cycle, awake for the first minutes, with some jitter and wakings
        rng = random.Random("%s:%s:ss:%d" % (DATA["seed"], dev, epoch(a)))
        t = a
        i = 0
        while t < b:
            p = CYCLE[(i // 5) % len(CYCLE)] if i >= 10 else -1
            r = rng.random()
            if r < 0.04:
                p = -1
            elif r < 0.2 and p in (1, 2, 3, 4):
                p = min(4, max(1, p + rng.choice([-1, 1])))
            for _ in range(5):
                if t >= b:
                    break
                minute_phase[t.replace(second=0)] = p
                t += timedelta(minutes=1)
                i += 1
    first = runs[0][0].replace(minute=0, second=0)
    last = runs[-1][1]
    out = []
    h = first
    while h < last:
        row = []
        for m in range(60):
            p = minute_phase.get(h + timedelta(minutes=m), 0)
            if row and row[-1][0] == p:
                row[-1][1] += 1
            else:
                row.append([p, 1])
        out += [{"percent": round(n / 60.0, 4), "phase": p} for p, n in row]
        out.append({"percent": 0, "phase": 10000})
        h += timedelta(hours=1)
    return out


def rollover(dev, d, now):
    start = noon(d)
    times = [0] * 73
    for a, b, k in day_records(dev, d, now):
        if k == 2:
            i = int((a - start).total_seconds() // 1200)
            if 0 <= i < 73:
                times[i] += 1
    return {"max": max(times), "total_time": sum(times), "times": times}


def path_day(s, now):
    """'2020-MM-dd' -> the latest day up to today with that month and day."""
    try:
        month, day = int(s[5:7]), int(s[8:10])
    except ValueError:
        return None
    d = current_day(now)
    for _ in range(370):
        if d.month == month and d.day == day:
            return d
        d -= timedelta(days=1)
    return None


# ---------------------------------------------------------------- sessions

def make_token(uid):
    issued = int(time.time())
    msg = "%d.%d" % (uid, issued)
    sig = hmac.new(DATA["secret"].encode(), msg.encode(), hashlib.sha256).hexdigest()[:16]
    return "%s.%s" % (msg, sig)


def check_token(token):
    """The user of a session token, or None. Tokens are signed, so they outlive a restart."""
    if not token or token in REVOKED:
        return None
    parts = token.split(".")
    if len(parts) != 3:
        return None
    msg = "%s.%s" % (parts[0], parts[1])
    sig = hmac.new(DATA["secret"].encode(), msg.encode(), hashlib.sha256).hexdigest()[:16]
    if not hmac.compare_digest(sig, parts[2]):
        return None
    try:
        return USERS_BY_ID.get(int(parts[0]))
    except ValueError:
        return None


# ---------------------------------------------------------------- socket

class Client:
    def __init__(self, sock):
        self.sock = sock
        self.lock = threading.Lock()
        self.user = None
        self.token = None
        self.push = 1
        self.imei = ""

    def send(self, obj):
        line = (json.dumps(obj, ensure_ascii=False) + "\n").encode("utf-8")
        try:
            with self.lock:
                self.sock.sendall(line)
            return True
        except OSError:
            return False


class SocketHandler(socketserver.StreamRequestHandler):
    def handle(self):
        c = Client(self.request)
        with LOCK:
            CLIENTS.append(c)
        say("socket: %s:%d connected" % self.client_address)
        try:
            for raw in self.rfile:
                try:
                    msg = json.loads(raw.decode("utf-8"))
                except ValueError:
                    continue
                cmd = msg.get("cmd")
                if cmd == "login":
                    user = check_token(msg.get("cookie"))
                    if user is None:
                        c.user = None
                        c.send({"cmd": "login", "status": 1, "message": "会话无效，请重新登录"})
                        say("socket: login refused")
                    else:
                        c.user, c.token, c.imei = user, msg.get("cookie"), msg.get("imei", "")
                        c.send({"cmd": "login", "status": 0, "message": "登录成功"})
                        say("socket: %s logged in (watchArea %d)" % (user["userName"], user["watchArea"]))
                elif cmd == "push":
                    if c.user is None:
                        c.send({"cmd": "push", "status": -1, "message": "未登录"})
                    else:
                        c.push = 1 if msg.get("status") == 1 else 0
                        c.send({"cmd": "push", "status": c.push})
                        say("socket: %s push %d" % (c.user["userName"], c.push))
                elif cmd == "logout":
                    say("socket: %s logged out" % (c.user["userName"] if c.user else "-"))
                    c.user = None
                    break
        except OSError:
            pass
        finally:
            with LOCK:
                if c in CLIENTS:
                    CLIENTS.remove(c)
            say("socket: %s:%d closed" % self.client_address)


class SocketServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def push(event, dev):
    """Sends a device event to the logged-in nurses of the device's watch area, and to those
    whose session last listed its floor."""
    st = DEVICES[dev]
    floor_id = st["resident"]["floor_id"]
    wa = FLOORS[floor_id]["floor"]["watchArea"]
    obj = {"cmd": event, "data": device_json(dev)}
    with LOCK:
        targets = [c for c in CLIENTS if c.user is not None and (
            c.user["watchArea"] in (2, wa) or LAST_FLOOR.get(c.token) == floor_id)]
    sent = sum(1 for c in targets if c.send(obj))
    say("push %s %s -> %d nurse(s)" % (event, dev, sent))


def heartbeats(interval):
    while True:
        time.sleep(interval)
        with LOCK:
            clients = list(CLIENTS)
        for c in clients:
            if not c.send({"cmd": "heartbeat", "time": datetime.now().strftime("%H:%M:%S")}):
                try:
                    c.sock.close()
                except OSError:
                    pass


# ---------------------------------------------------------------- device changes

def changed(dev):
    st = DEVICES[dev]
    k = kind(st)
    if KIND[dev] != k:
        KIND[dev] = k
        HISTORY[dev].append((datetime.now().replace(microsecond=0), k))


def restore(dev):
    """Clears every alarm of the device; logs each release. Returns an error text or None."""
    st = DEVICES[dev]
    if not alarming(st):
        return "该设备没有报警"
    now = datetime.now().replace(microsecond=0)
    if st["sos"] in LOG_CODES:
        LOGS[dev].append((now, LOG_CODES[st["sos"]] + 1))
    if st["warning"] == 1:
        LOGS[dev].append((now, 3))
    st["sos"] = 0
    st["warning"] = 0
    # anomalies end; the values go back to the last normal readings
    for what, rate in (("heart", "heart_rate"), ("breathe", "breathe_rate")):
        st[what]["status"] = 0
        st[what]["value"] = st[rate]
        st[what]["desc"] = desc(what, st[rate], 0)
    st["time"] = hm(now)
    return None


def report(msg):
    """Applies one bedside report; returns the reply object."""
    dev = str(msg.get("device", ""))
    event = msg.get("event", "")
    with LOCK:
        if dev not in DEVICES:
            return {"status": 1, "message": "设备不存在: %s" % dev}
        st = DEVICES[dev]
        now = datetime.now().replace(microsecond=0)
        online = st["deviceStatus"] == 1
        pushed = event
        if event in SOS_EVENTS:
            if not online:
                return {"status": 2, "message": "设备离线"}
            st["sos"] = SOS_EVENTS[event]
            st["time"] = hm(now)
            LOGS[dev].append((now, LOG_CODES[st["sos"]]))
        elif event == "out_of_bed":
            if not online or st["sensor"] != 1:
                return {"status": 2, "message": "设备或传感器离线"}
            st["onBed"] = 0
            st["warning"] = 1
            st["time"] = hm(now)
            LOGS[dev].append((now, 2))
        elif event == "in_bed":
            st["onBed"] = 1
            pushed = "status"
            if st["warning"] == 1:
                st["warning"] = 0
                st["time"] = hm(now)
                LOGS[dev].append((now, 3))
                if not alarming(st):
                    pushed = "remove"
        elif event == "heart_breathe":
            try:
                h, b = int(msg["heart"]), int(msg["breathe"])
            except (KeyError, TypeError, ValueError):
                return {"status": 3, "message": "需要 heart 和 breathe"}
            st["heart_rate"], st["breathe_rate"] = h, b
            if st["heart"]["status"] == 0:
                st["heart"]["value"] = h
            if st["breathe"]["status"] == 0:
                st["breathe"]["value"] = b
            READINGS[dev].append((now, h, b))
        elif event in ("heart_ex", "breathe_ex"):
            what = "heart" if event == "heart_ex" else "breathe"
            try:
                value = int(msg["value"])
                status = int(msg.get("status", 1))
            except (KeyError, TypeError, ValueError):
                return {"status": 3, "message": "需要 value"}
            x = st[what]
            x["status"], x["value"], x["time"] = status, value, hm(now)
            x["desc"] = msg.get("desc") or desc(what, value, status)
            if status == 1:
                st["time"] = hm(now)
        elif event in ("online", "offline"):
            st["deviceStatus"] = 1 if event == "online" else 0
            pushed = "status"
        elif event == "restore":
            err = restore(dev)
            if err:
                return {"status": 4, "message": err}
            pushed = "remove"
        else:
            return {"status": 5, "message": "未知事件: %s" % event}
        changed(dev)
        data = device_json(dev)
    push(pushed, dev)
    return {"status": 0, "data": data}


# ---------------------------------------------------------------- HTTP

def ok(data, **extra):
    out = {"status": 0, "data": data}
    out.update(extra)
    return out


def err(status, message, **extra):
    out = {"status": status, "message": message}
    out.update(extra)
    return out


class Handler(BaseHTTPRequestHandler):
    server_version = "NurseStub/1.0"

    def log_message(self, fmt, *args):
        say("http: " + (fmt % args))

    def reply(self, obj, cookie=None):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        if cookie:
            self.send_header("Set-Cookie", "sessionid=%s; Path=/; HttpOnly" % cookie)
        self.end_headers()
        self.wfile.write(body)

    def token(self):
        for part in self.headers.get("Cookie", "").split(";"):
            name, _, value = part.strip().partition("=")
            if name == "sessionid":
                return value
        return None

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n) if n else b""
        try:
            return json.loads(raw.decode("utf-8")) if raw else {}
        except ValueError:
            return None

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = [p for p in url.path.split("/") if p]
        self.cookie = None
        try:
            self.reply(self.dispatch(method, parts, q), cookie=self.cookie)
        except Exception as e:  # a bug here should not kill the connection silently
            say("http: error %r" % e)
            self.reply(err(500, "服务器错误"))

    def dispatch(self, method, parts, q):
        now = datetime.now().replace(microsecond=0)
        if method == "POST" and parts == ["api", "login"]:
            return self.login()
        if method == "POST" and parts == ["stub", "report"]:
            msg = self.body()
            return report(msg) if isinstance(msg, dict) else err(3, "请求格式错误")
        if parts == ["api", "app_update_description"]:
            return ok(DATA["update"])
        if parts == ["api", "logout"]:
            t = self.token()
            if check_token(t) is None:
                return err(1, "未登录")
            with LOCK:
                REVOKED.add(t)
                LAST_FLOOR.pop(t, None)
            return ok(None, message="已退出登录")
        if parts and parts[0] == "api":
            token = self.token()
            user = check_token(token)
            if user is None:
                return err(401, "请先登录", data=[])
            with LOCK:
                return self.api(method, parts[1:], q, token, user, now)
        if len(parts) == 3 and parts[0] in ("heartbreathe", "respiratory", "sleepstage", "rollover"):
            with LOCK:
                return self.day_data(parts[0], parts[1], parts[2], now)
        return err(404, "无此接口")

    def login(self):
        msg = self.body() or {}
        user = USERS.get(msg.get("userName", ""))
        if user is None:
            return err(1, "用户不存在")
        if str(msg.get("password", "")).lower() != user["password"].lower():
            return err(2, "密码错误")
        where = FLOORS[user["floor_id"]]
        wa = user["watchArea"]
        data = {
            "id": user["id"], "name": user["name"], "role": user["role"], "watchArea": wa,
            "area": DATA["areas"].get(str(wa), ""), "area_id": wa,
            "org": where["org"]["name"], "org_id": where["org"]["org_id"],
            "community": where["community"]["name"], "community_id": where["community"]["community_id"],
            "building": where["building"]["name"], "building_id": where["building"]["building_id"],
            "floor": where["floor"]["name"], "floor_id": user["floor_id"],
        }
        self.cookie = make_token(user["id"])
        say("http: %s logged in" % user["userName"])
        return ok(data)

    def api(self, method, parts, q, token, user, now):
        if parts == ["device"]:
            def want(name, have):
                try:
                    v = int(q.get(name, "0"))
                except ValueError:
                    v = 0
                return v <= 0 or v == have
            out = []
            for dev in ORDER:
                fid = DEVICES[dev]["resident"]["floor_id"]
                w = FLOORS[fid]
                if (w["org"]["org_id"] == user["org_id"] and want("community", w["community"]["community_id"])
                        and want("building", w["building"]["building_id"]) and want("floor", fid)):
                    out.append(device_json(dev))
            try:
                floor = int(q.get("floor", "0"))
            except ValueError:
                floor = 0
            if floor > 0:
                LAST_FLOOR[token] = floor
            return ok(out)
        if len(parts) == 2 and parts[0] == "orgs":
            org = next((o for o in DATA["orgs"] if str(o["org_id"]) == parts[1]), None)
            if org is None:
                return err(1, "机构不存在", data=[])
            tree = []
            for c in org["communities"]:
                towers = []
                for b in c["buildings"]:
                    storeys = [{"floor_id": f["floor_id"], "floor_num": f["num"], "value": f["floor_id"],
                                "label": f["name"]} for f in b["floors"]]
                    towers.append({"building_id": b["building_id"], "building_number": b["number"],
                                   "value": b["building_id"], "label": b["name"], "children": storeys})
                tree.append({"community_id": c["community_id"], "community_name": c["name"],
                             "value": c["community_id"], "label": c["name"], "children": towers})
            return ok(tree)
        if parts == ["restore"] and method == "POST":
            msg = self.body() or {}
            dev = str(msg.get("device", ""))
            if dev not in DEVICES:
                return err(1, "设备不存在")
            e = restore(dev)
            if e:
                return err(2, e)
            changed(dev)
            data = device_json(dev)
            say("http: %s restored %s" % (user["userName"], dev))
            threading.Thread(target=push, args=("remove", dev), daemon=True).start()
            return ok(data)
        if parts == ["log"]:
            dev = q.get("device", "")
            if dev not in DEVICES:
                return err(1, "设备不存在")
            try:
                page = max(1, int(q.get("pageNumber", "1")))
                size = max(1, int(q.get("pageSize", "16")))
            except ValueError:
                return err(2, "分页参数错误")
            logs = sorted((x for x in LOGS[dev] if x[0] <= now), key=lambda x: x[0], reverse=True)
            total = len(logs)
            pages = (total + size - 1) // size
            items = [{"logType": c, "time": t.strftime("%Y-%m-%d %H:%M:%S")}
                     for t, c in logs[(page - 1) * size: page * size]]
            return ok({"list": items, "pageNumber": page, "pageSize": size, "total": total,
                       "pageTotal": pages})
        if len(parts) == 2 and parts[0] == "live":
            dev = parts[1]
            if dev not in DEVICES:
                return err(1, "设备不存在")
            try:
                n = max(0, int(q.get("pre_week", "0")))
            except ValueError:
                return err(2, "pre_week 参数错误")
            today = current_day(now)
            monday = today - timedelta(days=today.weekday() + 7 * n)
            days = [monday + timedelta(days=i) for i in range(7)]
            data = [daily(dev, d, now) for d in days if d <= today]
            return ok(data, start_time=noon(days[0]).strftime("%Y-%m-%d %H:%M:%S"),
                      end_time=(noon(days[6]) + timedelta(days=1)).strftime("%Y-%m-%d %H:%M:%S"))
        return err(404, "无此接口")

    def day_data(self, what, dev, day, now):
        if dev not in DEVICES:
            return err(1, "设备不存在", data=[])
        d = path_day(day, now)
        if d is None:
            return err(2, "日期无效", data=[])
        if what == "rollover":
            return ok(rollover(dev, d, now))
        if what == "sleepstage":
            return ok(sleep_stages(dev, d, now))
        segs = series(dev, d, now)
        if what == "heartbreathe":
            data = [{"start_time": a.strftime("%H:%M:%S"),
                     "data": [{"heart_rate": h, "respiratory_rate": b} for h, b in s]} for a, s in segs]
            return ok(data, max_heart_rate=max([h for _, s in segs for h, _ in s] or [0]),
                      max_breathe_rate=max([b for _, s in segs for _, b in s] or [0]))
        data = [{"start_time": a.strftime("%H:%M:%S"), "data": [{"respiratory_rate": b} for _, b in s]}
                for a, s in segs]
        return ok(data, max=max([b for _, s in segs for _, b in s] or [0]))


# ---------------------------------------------------------------- main

def say(text):
    sys.stderr.write("%s %s\n" % (datetime.now().strftime("%H:%M:%S"), text))
    sys.stderr.flush()


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description="Stand-in care server for the nurse-station app")
    p.add_argument("--host", default=os.environ.get("NURSE_HOST", "127.0.0.1"),
                   help="a loopback address of this machine (the app's nurse.host setting)")
    p.add_argument("--http-port", type=int, default=int(os.environ.get("NURSE_HTTP_PORT", 9000)))
    p.add_argument("--socket-port", type=int, default=int(os.environ.get("NURSE_SOCKET_PORT", 30000)))
    p.add_argument("--heartbeat", type=float, default=float(os.environ.get("NURSE_HEARTBEAT", 20)),
                   help="seconds between heartbeats (the app gives up after 60 s of silence)")
    p.add_argument("--data", default=os.environ.get("NURSE_DATA", os.path.join(here, "data.json")))
    args = p.parse_args()
    load(args.data)

    http = ThreadingHTTPServer((args.host, args.http_port), Handler)
    http.daemon_threads = True
    sock = SocketServer((args.host, args.socket_port), SocketHandler)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    threading.Thread(target=sock.serve_forever, daemon=True).start()
    threading.Thread(target=heartbeats, args=(args.heartbeat,), daemon=True).start()
    say("care server stand-in: http %s:%d, socket %s:%d, %d devices"
        % (args.host, args.http_port, args.host, args.socket_port, len(DEVICES)))

    try:
        for line in sys.stdin:
            line = line.strip()
            if not line:
                continue
            try:
                msg = json.loads(line)
            except ValueError:
                print(json.dumps(err(3, "请求格式错误"), ensure_ascii=False), flush=True)
                continue
            reply = report(msg) if isinstance(msg, dict) else err(3, "请求格式错误")
            print(json.dumps(reply, ensure_ascii=False), flush=True)
        threading.Event().wait()  # stdin closed: keep serving
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
