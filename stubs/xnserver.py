#!/usr/bin/env python3
"""Stand-in for the tracking server, which cannot be reached from here.

One small program serving, on this machine, what the app asks of its servers: the web API
(ajax.aspx acts and APPCommandService.aspx device commands, as XNWebUtil sends them), the update
file (app/downloadadr.txt) and its download, the address look-up of XNTool.GetAddr (o.jsp), and
the push server that XNService keeps a socket to (frames as XNFrameManager describes them: it logs
in the accounts, answers the frames that want an answer and routes chat frames to the client their
target names). stubs/hosts points the app's host names here. Every answer comes from the data file
the run gives and from the request's own values; what the app saves is kept while the server runs.

    python3 stubs/xnserver.py stubs/sample-data.json [--http-port 80] [--push-port 7999]
"""
import json
import math
import os
import socketserver
import struct
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

LOCK = threading.Lock()
DATA = {}
DATA_DIR = "."

ACCOUNT_FIELDS = ["Id", "Type", "Trade", "Deptname", "Name", "Tel", "Parentid", "Contact", "TotalMacCount",
                  "Addr", "Lat", "Lng", "Imgname", "Province", "City", "District", "Plate"]
DEVICE_FIELDS = ["Id", "Macid", "Password", "Sim", "Objico", "Platenumber", "Blockdate", "State", "GpsOn",
                 "Health", "Habits", "FullName"]


def answer(ok, data=None, msg=""):
    return {"success": "true" if ok else "false", "msg": msg, "data": data}


def pick(obj, fields):
    return {k: obj[k] for k in fields if k in obj}


def distance(lat1, lng1, lat2, lng2):
    """Great-circle distance in metres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    h = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * 6378137 * math.asin(math.sqrt(h))


def parse_time(text):
    for fmt in ("%Y-%m-%d %H:%M:%S", "%Y-%m-%d %H:%M"):
        try:
            return time.mktime(time.strptime(text.strip(), fmt))
        except ValueError:
            pass
    return None


def server_of(path):
    """The server whose ApiUrl path the request came to."""
    folder = path[:path.rfind("/") + 1]
    for srv in DATA.get("servers", []):
        if urlsplit(srv["ApiUrl"]).path == folder:
            return srv
    return None


def find_account(srv, q):
    for acc in DATA.get("accounts", []):
        if (acc.get("server") == srv["ServerPrefix"] and acc["Name"].lower() == q.get("username", "").lower()
                and acc["Password"] == q.get("password")):
            return acc
    return None


def devices_of(acc):
    return [d for d in DATA.get("devices", []) if d["Macid"] in acc.get("devices", [])]


def device_of(acc, macid):
    for dev in devices_of(acc):
        if dev["Macid"] == macid:
            return dev
    return None


def act(path, q):
    name = q.get("act", "")
    srv = server_of(path)
    if name == "getServers":
        return answer(True, [pick(s, ["ApiUrl", "LogoUrl", "ServerPrefix", "DescEn", "DescCn"])
                             for s in DATA.get("servers", [])])
    if srv is None:
        return answer(False, msg="Unknown server")
    if name == "getSrvType":
        return answer(True, DATA.get("userTypes", []))
    if name == "saveUser":
        if not q.get("username") or any(a.get("server") == srv["ServerPrefix"] and a["Name"].lower() == q["username"].lower()
                                         for a in DATA.get("accounts", [])):
            return answer(False)
        acc = {"server": srv["ServerPrefix"], "Id": str(1000 + len(DATA["accounts"])), "Name": q["username"],
               "Password": q.get("password", ""), "Type": q.get("usertype") == "0", "devices": [], "messages": []}
        for field in ("trade", "deptname", "tel", "addr", "province", "city", "district", "lat", "lng"):
            acc[field[0].upper() + field[1:]] = q.get(field, "")
        DATA["accounts"].append(acc)
        return answer(True)
    acc = find_account(srv, q)
    if acc is None:
        return answer(False)
    if name == "Login":
        devs = devices_of(acc)
        data = {"User": pick(acc, ACCOUNT_FIELDS)}
        if devs:
            data["Device"] = pick(devs[0], DEVICE_FIELDS)
        return answer(True, data, acc.get("notice", "" if devs else DATA.get("noDeviceNotice", "")))
    if name == "getDevices":
        return answer(True, [pick(d, DEVICE_FIELDS) for d in devices_of(acc)])
    if name == "setUserMsgs":
        DATA.setdefault("feedback", []).append({"user": acc["Name"], "content": q.get("content", ""),
                                                "time": time.strftime("%Y-%m-%d %H:%M:%S")})
        return answer(True)
    if name == "getUserMsgs":
        return answer(True, acc.get("messages", []))
    if name == "delUserMsgs":
        msgs = acc.get("messages", [])
        kept = [m for m in msgs if m.get("Id") != q.get("id")]
        acc["messages"] = kept
        return answer(len(kept) < len(msgs))
    if name == "getOnlineUsers":
        return answer(True, [pick(a, ACCOUNT_FIELDS) for a in DATA.get("accounts", []) if a.get("online")])
    if name == "getService":
        services = [s for s in DATA.get("services", []) if s.get("type") == q.get("type")]
        if q.get("lat") and q.get("lng"):
            here = (float(q["lat"]), float(q["lng"]))
            services.sort(key=lambda s: distance(here[0], here[1], float(s["lat"]), float(s["lng"])))
        return answer(True, services)
    if name == "getViolate":
        keys = ("city", "plate", "engine", "frame")
        for car in DATA.get("violations", []):
            if all(str(car.get(k, "")).lower() == q.get(k, "").strip().lower() for k in keys):
                return answer(True, car.get("records", []))
        return answer(True, [])
    dev = device_of(acc, q.get("macid", ""))
    if dev is None:
        return answer(False, msg=DATA.get("noDeviceNotice", ""))
    if name == "setGPSState":
        dev["GpsOn"] = q.get("gpson") == "1"
        return answer(True)
    if name == "getLocation":
        loc = dict(dev.get("location", {}), macid=dev["Macid"], platenumber=dev.get("Platenumber", ""))
        return answer(True, loc)
    if name == "getHistory":
        begin, end = parse_time(q.get("begin", "")), parse_time(q.get("end", ""))
        if begin is None or end is None:
            return answer(False)
        points = [p for p in dev.get("history", []) if begin <= (parse_time(p.get("gpstime", "")) or -1) <= end]
        return answer(True, sorted(points, key=lambda p: parse_time(p["gpstime"])))
    if name == "strokeStatic":
        return answer(True, [dict(s, macid=dev["Macid"]) for s in dev.get("strokes", [])])
    if name == "getCarHardware":
        return answer(True, dev.get("hardware", {"Health": "0", "Items": []}))
    if name == "getVehicleInfo":
        return answer(True, dict(dev.get("vehicle", {}), macid=dev["Macid"]))
    if name == "PerfectInfo":
        car = dev.setdefault("vehicle", {})
        for field in ("id", "city", "type", "registno", "engineNumber", "platenumber", "classno"):
            car[field] = q.get(field, "")
        return answer(True)
    if name == "getFence":
        return answer(True, dev.get("fence", {"Lat": "0.0", "Lon": "0.0", "Rad": 0, "Status": False, "Addr": ""}))
    if name == "getAlarm":
        alarms = [a for a in dev.get("alarms", []) if not q.get("classify") or a.get("classify") == q["classify"]]
        alarms.sort(key=lambda a: a.get("date", ""), reverse=True)
        return answer(True, alarms[:int(q.get("count") or 50)])
    if name == "setAlarmStatus":
        hit = False
        for alarm in dev.get("alarms", []):
            if (not q.get("id") and not q.get("classify")) or alarm.get("id") == q.get("id"):
                alarm["visited"] = hit = True
        return answer(hit)
    return answer(False, msg="Unknown act " + name)


def command(path, q):
    """APPCommandService.aspx?method=sendCommand: the device's owner (pwd is the user's password)
    sends cmd; the command is recorded for the device and its state changed."""
    srv = server_of(path)
    dev = next((d for d in DATA.get("devices", []) if d["Macid"] == q.get("macid") and d["Id"] == q.get("id")), None)
    owner = srv and dev and any(a.get("server") == srv["ServerPrefix"] and dev["Macid"] in a.get("devices", [])
                                and a["Password"] == q.get("pwd") for a in DATA.get("accounts", []))
    if q.get("method") != "sendCommand" or not owner:
        return answer(False)
    cmd = q.get("cmd", "")
    state = q.get("state") == "1"
    if cmd == "protect":
        dev["Protect"] = state
    elif cmd == "relay":
        dev["Relay"] = state
    elif cmd == "fence":
        dev["fence"] = dict(dev.get("fence", {}), Lat=q.get("lat", ""), Lon=q.get("lon", ""),
                            Rad=int(q.get("rad") or 0), Status=state)
    else:
        return answer(False, msg="Unknown command " + cmd)
    dev.setdefault("commands", []).append({"cmd": cmd, "state": state, "time": time.strftime("%Y-%m-%d %H:%M:%S")})
    return answer(True)


def address(q):
    """o.jsp?i=lng,lat,0: the address of the nearest known place."""
    try:
        lng, lat = (float(v) for v in q.get("i", "").split(",")[:2])
    except ValueError:
        return ""
    places = DATA.get("places", [])
    if not places:
        return ""
    return min(places, key=lambda p: distance(lat, lng, float(p["lat"]), float(p["lng"])))["addr"]


# Push server: frame header Version Length Sequence Mark CRC16 CommandID SubId SubCount, big-endian
FRAME_HEAD = struct.Struct(">HIIIHIHH")
MARK_ANSWER, MARK_NOANSWER = 0x40000000, 0x20000000
CMD_LOGIN, CMD_CHAT, CMD_SIGNOUT, CMD_ANSWER = 1001, 1004, 1005, 4001
PUSH_CLIENTS = {}  # login name (lower case) -> the PushHandler logged in as it


def crc16(command, sequence):
    """CRC-16/CCITT-FALSE of CommandID and Sequence, as XNFrameManager writes it."""
    crc = 0xFFFF
    for byte in struct.pack(">II", command, sequence):
        crc ^= byte << 8
        for _ in range(8):
            crc = ((crc << 1) ^ 0x1021) & 0xFFFF if crc & 0x8000 else (crc << 1) & 0xFFFF
    return crc


def make_frame(command, sequence, mark, target, source, payload=b""):
    length = FRAME_HEAD.size + 2 + len(target) + 2 + len(source) + len(payload)
    return (FRAME_HEAD.pack(1, length, sequence, mark, crc16(command, sequence), command, 0, 0)
            + struct.pack(">H", len(target)) + target + struct.pack(">H", len(source)) + source + payload)


def push_account(payload):
    """The account that a login payload (u8-length user, u8-length password) names as
    "V4.<ServerPrefix>.<Name>" with its password, or None."""
    try:
        user = payload[1:1 + payload[0]].decode("utf-8")
        rest = payload[1 + payload[0]:]
        password = rest[1:1 + rest[0]].decode("utf-8")
    except (IndexError, UnicodeDecodeError):
        return None
    for acc in DATA.get("accounts", []):
        if ("V4.%s.%s" % (acc.get("server"), acc["Name"])).lower() == user.lower() and acc["Password"] == password:
            return acc
    return None


class PushHandler(socketserver.StreamRequestHandler):
    def setup(self):
        super().setup()
        self.name, self.account, self.send_lock = None, None, threading.Lock()

    def send(self, raw):
        with self.send_lock:
            self.wfile.write(raw)
            self.wfile.flush()

    def read_frame(self):
        head = self.rfile.read(FRAME_HEAD.size)
        if len(head) < FRAME_HEAD.size:
            return None
        _, length, sequence, mark, _, command, _, _ = FRAME_HEAD.unpack(head)
        body = self.rfile.read(length - FRAME_HEAD.size)
        if len(body) < length - FRAME_HEAD.size:
            return None
        n = struct.unpack(">H", body[:2])[0]
        target = body[2:2 + n]
        m = struct.unpack(">H", body[2 + n:4 + n])[0]
        return sequence, mark, command, target, body[4 + n:4 + n + m], body[4 + n + m:], head + body

    def handle(self):
        try:
            while True:
                frame = self.read_frame()
                if frame is None:
                    return
                sequence, mark, command, target, source, payload, raw = frame
                if self.name is None and command != CMD_LOGIN:
                    continue
                if command == CMD_LOGIN:
                    with LOCK:
                        acc = push_account(payload)
                        if acc is not None:
                            self.account, self.name = acc, "V4.%s.%s" % (acc["server"], acc["Name"])
                            PUSH_CLIENTS[self.name.lower()] = self
                            acc["online"] = True
                    sys.stderr.write("xnserver: push login %s %s\n" % (payload[1:1 + payload[0]].decode("utf-8", "replace"),
                                                                      "accepted" if acc else "refused"))
                    if acc is None:
                        # refused: the client stops its socket on a sign-out frame
                        self.send(make_frame(CMD_SIGNOUT, 0, MARK_NOANSWER, b"", b""))
                        return
                elif command == CMD_SIGNOUT:
                    return
                else:
                    sys.stderr.write("xnserver: push frame %d from %s\n" % (command, self.name))
                if sequence != 0 and not mark & (MARK_ANSWER | MARK_NOANSWER):
                    self.send(make_frame(CMD_ANSWER, sequence, MARK_ANSWER, source, target))
                if command == CMD_CHAT:
                    with LOCK:
                        peer = PUSH_CLIENTS.get(target.decode("utf-8", "replace").lower())
                    if peer is not None:
                        peer.send(raw)
        except OSError:
            pass
        finally:
            with LOCK:
                if self.name is not None and PUSH_CLIENTS.get(self.name.lower()) is self:
                    del PUSH_CLIENTS[self.name.lower()]
                    self.account["online"] = False


class PushServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        path = "/" + url.path.lstrip("/")
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body, kind = None, "application/json; charset=utf-8"
        with LOCK:
            update = DATA.get("update", {})
            if path.endswith("/ajax.aspx"):
                body = json.dumps(act(path, q), ensure_ascii=False)
            elif path.endswith("/APPCommandService.aspx"):
                body = json.dumps(command(path, q), ensure_ascii=False)
            elif path == "/o.jsp":
                body, kind = address(q), "text/plain; charset=utf-8"
            elif path == "/app/downloadadr.txt":
                body = json.dumps({"success": "true" if update else "false",
                                   "Version_number": update.get("Version_number", ""),
                                   "Download_Addr": update.get("Download_Addr", "")})
            elif update and path == urlsplit(update.get("Download_Addr", "")).path:
                with open(os.path.join(DATA_DIR, update["file"]), "rb") as f:
                    body, kind = f.read(), "application/vnd.android.package-archive"
        if body is None:
            self.send_error(404)
            return
        raw = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def log_message(self, fmt, *args):
        sys.stderr.write("xnserver: " + (fmt % args) + "\n")


def main(argv):
    global DATA, DATA_DIR
    args = list(argv[1:])
    http_port, push_port = 80, 7999
    if "--http-port" in args:
        i = args.index("--http-port")
        http_port = int(args[i + 1])
        del args[i:i + 2]
    if "--push-port" in args:
        i = args.index("--push-port")
        push_port = int(args[i + 1])
        del args[i:i + 2]
    if len(args) != 1:
        sys.exit("usage: xnserver.py DATAFILE [--http-port N] [--push-port N]")
    with open(args[0], encoding="utf-8") as f:
        DATA = json.load(f)
    DATA.setdefault("accounts", [])
    DATA_DIR = os.path.dirname(os.path.abspath(args[0]))
    pushd = PushServer(("127.0.0.1", push_port), PushHandler)
    threading.Thread(target=pushd.serve_forever, daemon=True).start()
    print("xnserver: push on 127.0.0.1:%d" % push_port, flush=True)
    httpd = ThreadingHTTPServer(("127.0.0.1", http_port), Handler)
    httpd.daemon_threads = True
    print("xnserver: HTTP on 127.0.0.1:%d" % http_port, flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main(sys.argv)
