#!/usr/bin/env python3
"""A small replacement for the app's scores backend, which can't be had.

It serves every request the app makes (see notes/network.md) on 127.0.0.1:80 and computes each
answer from data.json and the request: times in the data are relative to now/today and turned into
epoch seconds per request. Standard library only. Usage: server.py [--port 80] [--bind 127.0.0.1]
"""
import argparse, datetime, json, os, re, struct, sys, threading, time, urllib.parse, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    D = json.load(f)
SPORTS, STAGES, TEAMS, COUNTRIES = D["sports"], D["stages"], D["teams"], D["countries"]
EVENTS = {e["id"]: e for e in D["events"]}
REGISTRATIONS, REG_LOCK = {}, threading.Lock()
POPUP_HOST = "www.livescore-backend.example"   # E10b: same path as E10, answered without "game"

GOALS = {"Regular goal", "Penalty", "Own goal", "Extratime Goal", "Extratime own goal",
         "Power Play goal", "Short Handed goal"}
ICONS = GOALS | {"Missed penalty", "Yellow card", "Yellow card 2", "Red card", "Substitution in",
                 "2 min suspension", "5 min suspension", "10 min suspension",
                 "Penalty shootout scored", "Penalty shootout missed"}
LIVE = ("inprogress", "interrupted")
EMPTY_MY_GAMES = '{"live":null,"scheduled":null}'


def dumps(o):
    # Compact (the empty my-games body is compared byte for byte); non-ASCII goes out as \u
    # escapes, which org.json decodes whatever charset the client's reader assumes.
    return json.dumps(o, separators=(",", ":"))


def s(v):
    """Every value the parsers read with getString goes out as a JSON string; None -> "null"."""
    return "null" if v is None else str(v)


# ---------------------------------------------------------------- time and the event model
def start_of(e, now):
    if "min" in e:
        t = (now // 60 + e["min"]) * 60
        if e.get("st") not in ("inprogress", "interrupted"):
            # a finished or coming game of today stays on today's date at any hour
            day = int(datetime.datetime.combine(datetime.date.today(), datetime.time()).timestamp())
            t = min(max(t, day), day + 86340)
        return t
    day = datetime.date.today() + datetime.timedelta(days=e["day"])
    hh, mm = map(int, e["at"].split(":"))
    return int(datetime.datetime.combine(day, datetime.time(hh, mm)).timestamp())


def local_day(ts):
    return datetime.date.fromtimestamp(ts)


def sport_of(e):
    return STAGES[str(e["stg"])]["sport"]


def incidents(e):
    """Incident rows as the app reads them, plus the totals the event derives from them."""
    rows, g, ht, cards, red = [], [0, 0], None, [0, 0], [0, 0]
    for it in e.get("inc", []):
        if len(it) == 1:  # separator row: both sides empty, the title goes in elapsed
            rows.append({"iname": "", "subtype": "", "home_team": "", "away_team": "",
                         "elapsed": it[0], "result": ""})
            if it[0] == "Halftime":
                ht = list(g)
            continue
        minute, kind, side, who = it
        i = 0 if side == "h" else 1
        result = ""
        if kind in GOALS:
            g[i] += 1
            result = "%d-%d" % tuple(g)
        if kind in ("Yellow card", "Yellow card 2"):
            cards[i] += 1
        if kind in ("Red card", "Yellow card 2"):
            red[i] += 1
        rows.append({"iname": kind, "subtype": "" if kind in ICONS else kind,
                     "home_team": who if i == 0 else "", "away_team": who if i == 1 else "",
                     "elapsed": str(minute), "result": result})
    return rows, g, ht, cards, red


def periods(e):
    p = e.get("p", [[], []])
    return [[s(v) for v in side] + ["null"] * (12 - len(side)) for side in p]


def score(e):
    """[hs, as, hht, aht] as strings: the data's sc, else goals of inc (one-row), else periods."""
    cfg = SPORTS[sport_of(e)]
    if e["st"] == "notstarted":
        return ["null"] * 4
    if "sc" in e:
        return [s(v) for v in e["sc"]] + ["null"] * (4 - len(e["sc"]))
    if cfg["r"] == 1 and "inc" in e:
        _, g, ht, _, _ = incidents(e)
        if ht is None and e.get("sds") == "1st half":
            ht = g
        return [str(g[0]), str(g[1])] + ([str(ht[0]), str(ht[1])] if ht else ["null", "null"])
    if "p" in e:
        home, away = [[int(v) for v in side if v != "null"] for side in e["p"]]
        if cfg.get("score") == "sets":  # sets won; the last set of a live match is not won yet
            n = len(home) if e["st"] == "finished" else len(home) - 1
            return [str(sum(h > a for h, a in zip(home[:n], away[:n]))),
                    str(sum(a > h for h, a in zip(home[:n], away[:n]))), "null", "null"]
        return [str(sum(home)), str(sum(away)), "null", "null"]
    return ["null"] * 4


def event_json(e, now):
    sport, stage = sport_of(e), STAGES[str(e["stg"])]
    sd = start_of(e, now)
    hs, as_, hht, aht = score(e)
    st = e["st"]
    sds = e.get("sds", {"notstarted": "Not started", "finished": "Finished"}.get(st, st))
    out = {"id": str(e["id"]), "st": st, "sds": sds,
           "sdsf": e.get("sdsf", {"notstarted": 0, "finished": 100}.get(st, 0)),
           "l": e.get("l", 1), "ht": TEAMS[str(e["h"])], "at": TEAMS[str(e["a"])],
           "hs": hs, "as": as_, "hht": hht, "aht": aht, "c": e.get("c", "null"),
           "hid": str(e["h"]), "aid": str(e["a"]), "stgid": str(e["stg"]),
           "hst": "1" if "table" in stage else "null",
           "hsc": "1" if ("com" in e or "stat" in e) else "null",
           "gs": "null" if st == "notstarted" else str(sd),
           "shs": str((now // 60 + e["shs"]) * 60) if "shs" in e and st in LIVE else "null",
           "sd": str(sd)}
    if "inc" in e:
        red = incidents(e)[4]
        out["ca"] = "%d%d" % (min(red[0], 9), min(red[1], 9))
    else:
        out["ca"] = e.get("ca", "00")
    if SPORTS[sport]["r"] != 1:
        p = periods(e)
        tb = [[s(v) for v in side] + ["null"] * (5 - len(side)) for side in e.get("tb", [[], []])]
        for side in (0, 1):
            for n in range(12):
                out["p%d%d" % (side + 1, n + 1)] = p[side][n]
            for n in range(5):
                out["p%dt%d" % (side + 1, n + 1)] = tb[side][n]
        gp = e.get("gp", ["null", "null"]) if st in LIVE else ["null", "null"]
        out["p1gs"], out["p2gs"] = gp
        if sport == "tennis":
            out["tsrv"] = e.get("tsrv", 0) if st in LIVE else 0
    return out


def country_rank(name):
    order = D["country_order"]
    return (order.index(name) if name in order else len(order), name)


def section(events, now, with_lcnt=None, notice=None, wmsg_only=False, newest_first=False):
    """A SECTION {w, wmsg, u, umsg, data:[sport{n, r, lcnt, t:[{cn, sn, e}]}]}, or None if empty."""
    if not events:
        return None
    data = []
    for sport in SPORTS:
        evs = [e for e in events if sport_of(e) == sport]
        if not evs:
            continue
        stg_ids = sorted({e["stg"] for e in evs}, key=lambda i: (
            country_rank(COUNTRIES[STAGES[str(i)]["country"]]), STAGES[str(i)]["n"]))
        t = []
        for i in stg_ids:
            st = STAGES[str(i)]
            es = sorted((e for e in evs if e["stg"] == i), key=lambda e: (start_of(e, now), e["id"]),
                        reverse=newest_first)
            t.append({"cn": COUNTRIES[st["country"]], "sn": st["n"],
                      "e": [event_json(e, now) for e in es]})
        sp = {"n": sport, "r": SPORTS[sport]["r"]}
        if with_lcnt:
            today = datetime.date.today()
            sp["lcnt"] = str(len({e["stg"] for e in D["events"]
                                  if sport_of(e) == sport and local_day(start_of(e, now)) == today}))
        sp["t"] = t
        data.append(sp)
    n = notice or {}
    out = {"w": 1 if n.get("w") else 0, "wmsg": n.get("w", "")}
    if not wmsg_only:
        out.update({"u": 1 if n.get("u") else 0, "umsg": n.get("u", "")})
    out["data"] = data
    return out


def notice_for(sport, where):
    n = {}
    for x in D.get("notices", []):
        if x["sport"] == sport and where in x["on"]:
            n.update({k: x[k] for k in ("w", "u") if k in x})
    return n


def filtered(events, tf):
    ids = [x.strip() for x in (tf or "").split(",") if x.strip()]
    if not ids or any(x in ("-1", "all", "null") for x in ids):
        return events
    return [e for e in events if str(e["stg"]) in ids]


def parse_day(text):
    try:
        return datetime.date.fromisoformat(text)
    except ValueError:
        return None


# ---------------------------------------------------------------- the answers
def sport_list(sport, rest, form, now):
    """E1 (live), E2 (a date), E4/E4b (a country on a date)."""
    if sport not in SPORTS:
        return "null"
    evs = [e for e in D["events"] if sport_of(e) == sport]
    if len(rest) == 0:
        evs, where = filtered([e for e in evs if e["st"] in LIVE], form.get("tf")), "live"
    elif len(rest) == 1:
        day = parse_day(rest[0])
        evs = filtered([e for e in evs if local_day(start_of(e, now)) == day], form.get("tf"))
        where = "date"
    else:
        day = parse_day(rest[1])
        evs = [e for e in evs if STAGES[str(e["stg"])]["country"] == rest[0]
               and local_day(start_of(e, now)) == day]
        where = "country"
    sec = section(evs, now, with_lcnt=(where != "country"), notice=notice_for(sport, where))
    return dumps(sec) if sec else "null"


def my_games(form, now):
    ids = [x for x in form.get("data", "").split("|") if x.strip().isdigit()]
    evs = [EVENTS[int(x)] for x in dict.fromkeys(ids) if int(x) in EVENTS]
    live = section([e for e in evs if e["st"] in LIVE], now, wmsg_only=True)
    sched = section([e for e in evs if e["st"] not in LIVE], now, wmsg_only=True)
    return EMPTY_MY_GAMES if not (live or sched) else dumps({"live": live, "scheduled": sched})


def search(form, now):
    key = form.get("sport", "").strip().lower()
    sport = next((n for n, c in SPORTS.items() if c["search"] == key or n == key), None)
    q = form.get("query", "").strip().lower()
    if sport is None:
        return "null"
    evs = [e for e in D["events"] if sport_of(e) == sport
           and (q in TEAMS[str(e["h"])].lower() or q in TEAMS[str(e["a"])].lower())]
    today, out = datetime.date.today(), {}
    fresh = [e for e in evs if e["st"] in LIVE or local_day(start_of(e, now)) == today]
    rest = [e for e in evs if e not in fresh]
    for key, part in (("fresh", fresh), ("next", [e for e in rest if e["st"] != "finished"]),
                      ("last", [e for e in rest if e["st"] == "finished"])):
        sec = section(part, now, newest_first=(key == "last"))
        if sec:
            out[key] = sec
    return dumps(out) if out else "null"


def now_stages(sport, now):
    stg = {}
    for e in D["events"]:
        if sport_of(e) == sport and e["st"] in LIVE:
            st = STAGES[str(e["stg"])]
            stg[str(e["stg"])] = {"c": COUNTRIES[st["country"]], "s": st["n"]}
    return dumps(stg) if stg else "null"


def country_list(sport):
    out = {c: {"n": COUNTRIES[c]} for c in sorted({st["country"] for st in STAGES.values()
                                                     if st["sport"] == sport}, key=int)}
    return dumps(out) if out else "null"


def tournament_list(sport):
    out = {}
    for sid, st in STAGES.items():
        if st["sport"] != sport:
            continue
        live = sum(1 for e in D["events"] if str(e["stg"]) == sid and e["st"] in LIVE)
        c = out.setdefault(st["country"], {"n": COUNTRIES[st["country"]], "tr": {}})
        c["tr"][sid] = {"n": st["n"], "s": st.get("s", [st["n"]]), "t": str(live)}
    return dumps(out) if out else "null"


def default_filter(sport):
    return ",".join(sid for sid, st in STAGES.items() if st["sport"] == sport and st.get("default"))


def incidents_answer(eid, host, now):
    e = EVENTS.get(eid)
    if e is None:
        return "null"
    out = {"incidents": {"data": incidents(e)[0]}}
    if host != POPUP_HOST:  # the popup reuses the parser that would replace the open match
        out["game"] = section([e], now, wmsg_only=True)
    return dumps(out)


def game_list(evs, now):
    t = {}
    for e in evs:
        st = STAGES[str(e["stg"])]
        hs, as_ = score(e)[:2]
        t.setdefault(e["stg"], {"cn": COUNTRIES[st["country"]], "sn": st["n"], "e": []})["e"].append(
            {"id": str(e["id"]), "sd": str(start_of(e, now)), "ht": TEAMS[str(e["h"])],
             "at": TEAMS[str(e["a"])], "hs": hs, "as": as_})
    return {"data": [{"t": list(t.values())}] if t else []}


def form_letters(team, evs):
    out = ""
    for e in evs:
        hs, as_ = (int(x) for x in score(e)[:2])
        mine, theirs = (hs, as_) if e["h"] == team else (as_, hs)
        out += "W" if mine > theirs else "L" if mine < theirs else "D"
    return out


def match_additional(eid, now):
    e = EVENTS.get(eid)
    if e is None:
        return "null"
    sport, sd = sport_of(e), start_of(e, now)
    others = sorted((x for x in D["events"] if x is not e and sport_of(x) == sport),
                    key=lambda x: start_of(x, now))
    done = [x for x in others if x["st"] == "finished" and start_of(x, now) < sd][::-1]
    todo = [x for x in others if x["st"] == "notstarted" and start_of(x, now) > sd]
    last = {t: [x for x in done if t in (x["h"], x["a"])][:5] for t in (e["h"], e["a"])}
    nxt = {t: [x for x in todo if t in (x["h"], x["a"])][:5] for t in (e["h"], e["a"])}
    h2h = [x for x in others if x["st"] == "finished" and {x["h"], x["a"]} == {e["h"], e["a"]}][::-1]

    def lineup(side):
        rows = e.get("lu", [[], []])[side]
        return [{"pos": "0" if pos == "Coach" else str(i + 1), "shirt_number": str(shirt),
                 "player_position": pos, "name": name} for i, (shirt, pos, name) in enumerate(rows)]
    return dumps({"l1": lineup(0), "l2": lineup(1),
                  "lt1": game_list(last[e["h"]], now), "lt2": game_list(last[e["a"]], now),
                  "h2h": game_list(h2h[:5], now),
                  "n1": game_list(nxt[e["h"]], now), "n2": game_list(nxt[e["a"]], now),
                  "lt1g": form_letters(e["h"], last[e["h"]]), "lt2g": form_letters(e["a"], last[e["a"]])})


def table(sid, now):
    """Rows {team, w, d, l, gf, ga, home:[gf, games], away:[gf, games]} sorted, and update time."""
    st = STAGES[sid]
    rows = {r[0]: {"team": r[0], "w": r[1], "d": r[2], "l": r[3], "gf": r[4], "ga": r[5],
                   "home": [0, 0], "away": [0, 0]} for r in st["table"]}
    du = 0
    for e in D["events"]:
        if str(e["stg"]) != sid or e["st"] != "finished":
            continue
        hs, as_ = (int(x) for x in score(e)[:2])
        du = max(du, start_of(e, now) + 7200)
        for team, mine, theirs, where in ((e["h"], hs, as_, "home"), (e["a"], as_, hs, "away")):
            r = rows.setdefault(team, {"team": team, "w": 0, "d": 0, "l": 0, "gf": 0, "ga": 0,
                                       "home": [0, 0], "away": [0, 0]})
            r["w" if mine > theirs else "l" if mine < theirs else "d"] += 1
            r["gf"] += mine
            r["ga"] += theirs
            r[where][0] += mine
            r[where][1] += 1
    pw, pd, pl = SPORTS[st["sport"]].get("pts", [3, 1, 0])
    for r in rows.values():
        r["py"] = r["w"] + r["d"] + r["l"]
        r["p"] = r["w"] * pw + r["d"] * pd + r["l"] * pl
    order = sorted(rows.values(), key=lambda r: (-r["p"], r["ga"] - r["gf"], -r["gf"],
                                                 TEAMS[str(r["team"])]))
    for i, r in enumerate(order):
        r["r"] = i + 1
    return order, min(du, now) if du else now


def standings(sid, now):
    if "table" not in STAGES.get(sid, {}):
        return "null"
    rows, du = table(sid, now)
    return dumps({"du": str(du), "data": [
        {"n": TEAMS[str(r["team"])], "r": str(r["r"]), "p": str(r["p"]), "py": str(r["py"]),
         "w": str(r["w"]), "d": str(r["d"]), "l": str(r["l"]), "ga": str(r["ga"]),
         "gf": str(r["gf"])} for r in rows]})


def statistics(eid, now):
    e = EVENTS.get(eid)
    if e is None or "stat" not in e:
        return "null"
    _, _, _, cards, red = incidents(e)
    m = {}
    for i, side in enumerate("ha"):
        on, off, c, o, p = e["stat"][side]
        m[side] = {"on": str(on), "off": str(off), "y": str(cards[i]), "r": str(red[i]),
                   "c": str(c), "o": str(o), "p": str(p)}
    out = {"m": m}
    sid = str(e["stg"])
    if "table" in STAGES[sid]:
        rows = {r["team"]: r for r in table(sid, now)[0]}
        per = lambda g, n: "%.1f" % (g / n) if n else "0.0"
        out["t"] = {side: {"r": str(r["r"]), "p": str(r["p"]), "spg": per(r["gf"], r["py"]),
                           "spgh": per(*r["home"]) if r["home"][1] else per(r["gf"], r["py"]),
                           "spga": per(*r["away"]) if r["away"][1] else per(r["gf"], r["py"])}
                    for side, r in (("h", rows[e["h"]]), ("a", rows[e["a"]]))}
    return dumps(out)


def comments(eid):
    e = EVENTS.get(eid)
    if e is None or not e.get("com"):
        return "null"
    return dumps({"comments": [{"ct": text, "el": str(el)} for el, text in reversed(e["com"])]})


# ---------------------------------------------------------------- Formula 1
F1 = D["formula"]


def race_status(r, offset=0):
    return "finished" if offset < 0 or r["day"] < 0 else "inprogress" if r["day"] == 0 else "notstarted"


def season_races(year):
    return F1["seasons"].get(str(year - datetime.date.today().year), [])


def race_day(r, year):
    """today + day, moved to the season's year and kept inside it."""
    day = datetime.date.today() + datetime.timedelta(days=r["day"])
    day = day.replace(year=day.year + year - datetime.date.today().year,
                      day=28 if (day.month, day.day) == (2, 29) else day.day)
    return min(max(day, datetime.date(year, 1, 1)), datetime.date(year, 12, 31))


def f1_season(year):
    races = season_races(year)
    if not races:
        return "null"
    out = {"s": [], "f": []}
    for r in races:
        st = race_status(r, year - datetime.date.today().year)
        out["f" if st == "finished" else "s"].append(
            {"n": r["n"], "d": race_day(r, year).strftime("%d.%m.%Y"), "id": str(r["id"]), "c": r["c"], "s": st})
    return dumps({"data": out})


def f1_race(rid):
    found = [(int(k), r) for k, rs in F1["seasons"].items() for r in rs if r["id"] == rid]
    if not found:
        return "null"
    (offset, race), drv = found[0], F1["drivers"]
    st = race_status(race, offset)
    fl = race.get("fl")
    info = {"gpn": race["gpn"], "fln": drv[str(fl[0])]["n"] if fl else "null",
            "flt": fl[1] if fl else "null", "km": race["km"], "w": race.get("w", "null"),
            "sc": race.get("sc", "null"),
            "cl": str(race["tl"]) if st == "finished" else str(race.get("cl", "null")),
            "tl": str(race["tl"]), "s": st}
    data = {}
    for key in ("r", "q", "pl", "ps", "pf"):
        if key in race:
            data[key] = [{"rn": drv[str(row[0])]["n"], "tn": F1["teams"][drv[str(row[0])]["t"]]["n"],
                          "r": str(i + 1), "t": row[1], "p": str(row[2]) if len(row) > 2 else "null"}
                         for i, row in enumerate(race[key])]
    return dumps({"info": info, "data": data})


def f1_rank(year, teams):
    pts = {}
    for r in season_races(year):
        if race_status(r, year - datetime.date.today().year) != "finished":
            continue
        for i, row in enumerate(r.get("r", [])[:len(F1["points"])]):
            key = F1["drivers"][str(row[0])]["t"] if teams else str(row[0])
            pts[key] = pts.get(key, 0) + F1["points"][i]
    if not pts:
        return "null"
    src = F1["teams"] if teams else F1["drivers"]
    order = sorted(pts, key=lambda k: (-pts[k], src[k]["n"]))
    return dumps({"data": [{"r": str(i + 1), "n": src[k]["n"], "c": src[k]["c"], "p": str(pts[k])}
                           for i, k in enumerate(order)]})


# ---------------------------------------------------------------- registration and logos
def register(form):
    rid = form.get("registrantID", "")
    rec = {"events": [int(x) for x in form.get("events", "").split(",") if x.strip().isdigit()],
           "version": form.get("version", ""),
           "kinds": {sp: [k for k in form.get(sp, "").split(",") if k]
                     for sp in ("football", "basketball", "ice-hockey", "tennis", "handball", "baseball")},
           "updated": int(time.time())}
    with REG_LOCK:
        REGISTRATIONS[rid] = rec  # replaces what this device sent before
    return "OK"


def png(seed):
    """A 16x16 one-colour PNG whose colour follows the team id."""
    rgb = bytes(((seed * 97) % 200 + 30, (seed * 57) % 200 + 30, (seed * 31) % 200 + 30))
    raw = b"".join(b"\x00" + rgb * 16 for _ in range(16))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------- HTTP
def num(text):
    return int(text) if text.isdigit() else None


def route(host, segs, form, now):
    """Returns the body text for a POST under /mobile/, or None for an unknown path."""
    if not segs:
        return None
    head, rest = segs[0], segs[1:]
    one = rest[0] if rest else ""
    if head == "my-games":
        return my_games(form, now)
    if head == "now" and rest:
        return now_stages(one, now)
    if head == "countrylist" and rest:
        return country_list(one)
    if head == "tournamentlist" and rest:
        return default_filter(one) if rest[1:2] == ["default"] else tournament_list(one)
    if head == "search":
        return search(form, now)
    if head == "incidents" and rest:
        return incidents_answer(num(one), host, now)
    if head == "matchadditional" and rest:
        return match_additional(num(one), now)
    if head == "standings2" and rest:
        return standings(one, now)
    if head == "statistics" and rest:
        return statistics(num(one), now)
    if head == "comments" and rest:
        return comments(num(one))
    if head == "formula" and len(rest) >= 2:
        n = num(rest[1])
        if n is None:
            return "null"
        return {"season": lambda: f1_season(n), "race": lambda: f1_race(n),
                "driver": lambda: f1_rank(n, False), "team": lambda: f1_rank(n, True)
                }.get(one, lambda: None)()
    if head == "register":
        return register(form)
    if head == "status" and num(one):  # answers with that HTTP status (the app's error paths)
        return num(one)
    if len(segs) <= 3:
        return sport_list(head, rest, form, now)
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"  # also makes http.server answer "Expect: 100-continue"
    server_version = "ScoresStub/1.0"
    timeout = 60  # closes keep-alive connections the app's clients leave open
    disable_nagle_algorithm = True  # headers and body go out as separate writes: no 40 ms stalls

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def parts(self):
        path = re.sub("/+", "/", urllib.parse.urlsplit(self.path).path)
        return [p for p in path.split("/") if p]

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("latin-1") if length else ""
        form = {k: v[0] for k, v in urllib.parse.parse_qs(
            body, keep_blank_values=True, encoding=self.headers.get_content_charset("latin-1")).items()}
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        segs = self.parts()
        try:
            out = route(host, segs[1:], form, int(time.time())) if segs[:1] == ["mobile"] else None
        except Exception as exc:  # a bug here should show up as a 500, not a hung request
            self.log_error("error on %s: %r", self.path, exc)
            return self.send(500, "error", "text/plain")
        if out is None:
            return self.send(404, "not found", "text/plain")
        if isinstance(out, int):
            return self.send(out, "status %d" % out, "text/plain")
        self.send(200, out)

    def do_GET(self):
        segs = self.parts()
        m = re.fullmatch(r"-(\d+)\.png", segs[-1]) if segs[:3] == ["res", "images", "teamlogo"] else None
        if m and m.group(1) in TEAMS:
            # not image/png: on a JVM (Robolectric) URL.getContent() would then return an image
            # source, not the InputStream that BaseballIncident casts it to
            return self.send(200, png(int(m.group(1))), "application/octet-stream")
        if segs == ["registrations"]:
            with REG_LOCK:
                return self.send(200, dumps(REGISTRATIONS))
        self.send(404, "not found", "text/plain")

    do_HEAD = do_GET


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=80)
    ap.add_argument("--bind", default="127.0.0.1")
    args = ap.parse_args()
    srv = ThreadingHTTPServer((args.bind, args.port), Handler)
    srv.daemon_threads = True
    print("scores stub on %s:%d" % (args.bind, args.port), file=sys.stderr, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
