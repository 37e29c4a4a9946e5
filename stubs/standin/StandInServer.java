// Stand-in for the app's remote hosts (Dark Sky forecast, fake-data assets, USGS elevation, Weather Underground radar): one local JDK HTTP server that computes every answer from the request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import static java.lang.Math.*;

public final class StandInServer {

    private static final double DEFAULT_LAT = 40.7128, DEFAULT_LNG = -74.0060; // fake data without a place
    private static final double WET = 0.45;                 // wetness above which it precipitates
    private static final double LIGHT = 0.43, HEAVY = 2.54; // mm/h, i.e. 0.017 and 0.1 in/h
    private static final double ALERT = 4;                  // mm/h within a day that raises an alert

    private static HttpServer server;

    private StandInServer() {
    }

    /** Serves 0.0.0.0:80 on daemon threads; a second call, or a port already taken, is ignored. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            final HttpServer s = HttpServer.create(new InetSocketAddress("0.0.0.0", 80), 0);
            s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "standin-http");
                    t.setDaemon(true);
                    return t;
                }
            }));
            s.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            // The server's dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(new Runnable() {
                public void run() {
                    s.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            // Already served, e.g. by this class loaded by another class loader.
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath(), raw = uri.getRawQuery();
            long now = System.currentTimeMillis() / 1000L;
            String[] parts = path.split("/");
            // The key segment, parts[2], is never read, so any key gets a forecast here, unlike
            // the Dark Sky service, which refuses a request whose key it does not know.
            if (path.startsWith("/forecast/") && parts.length == 4) {
                // /forecast/<key>/<lat>,<lng>?units=..&lang=..
                String[] ll = parts[3].split(",");
                // Every value is computed by Sky from smooth functions of place and time, so the
                // same place and instant always give the same weather, unlike the Dark Sky
                // service, whose answers come from real weather data; the lang parameter is not
                // read and summaries are always English.
                body = json(new Sky(num(ll[0]), num(ll[1]), query(raw).get("units"), null, now).forecast(now));
            } else if (path.matches("/assets/jsontest/[^/]+\\.json")) {
                // The endpoint ends in ".json?", so the query is "/" or "/<lat>%2C<lng>?units=..&lang=..".
                String fake = path.substring("/assets/jsontest/".length(), path.length() - ".json".length());
                String rest = raw == null ? "" : raw.startsWith("/") ? raw.substring(1) : raw;
                int mark = rest.indexOf('?');
                String[] ll = URLDecoder.decode(mark < 0 ? rest : rest.substring(0, mark), "UTF-8").split(",");
                String units = mark < 0 ? null : query(rest.substring(mark + 1)).get("units");
                double lat = ll.length == 2 ? num(ll[0]) : DEFAULT_LAT, lng = ll.length == 2 ? num(ll[1]) : DEFAULT_LNG;
                body = json(new Sky(lat, lng, units, fake, now).forecast(now));
            } else if (path.equals("/epqs/pqs.php")) {
                Map<String, String> q = query(raw);
                double x = num(q.get("x")), y = num(q.get("y"));
                // The elevation comes from the elevation formula rather than from terrain data as
                // in the USGS service, and any units parameter is ignored, so the answer is always
                // in metres even where the USGS service would give feet.
                body = json(obj("USGS_Elevation_Point_Query_Service", obj("Elevation_Query",
                        obj("x", x, "y", y, "Data_Source", "stand-in terrain", "Elevation", r2(elevation(y, x)), "Units", "Meters"))));
            } else if (path.matches("/api/[^/]+/(animated)?radar/image\\.gif")) {
                type = "image/gif";
                // The picture is drawn from the same wetness model as the forecasts, not from
                // measured radar echoes as in Weather Underground's radar. The key segment and
                // every parameter other than the size and bounds are ignored, and the animated
                // path returns a single still frame rather than an animation.
                body = radar(query(raw), now);
            } else {
                status = 404;
                type = "text/plain";
                body = ("Not found: " + path).getBytes("UTF-8");
            }
        } catch (RuntimeException e) {
            status = 400;
            type = "text/plain";
            body = ("Bad request: " + e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- the weather model: smooth deterministic functions of place and time, in SI units ----

    /** Terrain height in metres; negative where it lies under the sea. */
    static double elevation(double lat, double lng) {
        double a = toRadians(lat), b = toRadians(lng);
        return 900 * sin(3 * a + 0.7) * cos(2 * b - 0.4) + 600 * sin(5 * a + 4 * b) + 250 * cos(17 * a - 11 * b) + 150;
    }

    /** Moving weather systems: it precipitates where this exceeds WET (about a fifth of places and hours). */
    static double wetness(double lat, double lng, double hours) {
        double a = toRadians(lat), b = toRadians(lng);
        return 0.5 * sin(9 * a + 6 * b - 0.11 * hours) + 0.35 * sin(-5 * a + 11 * b + 0.07 * hours + 1.7)
                + 0.25 * sin(23 * a - 17 * b + 0.23 * hours + 0.4) + 0.2 * sin(60 * a + 45 * b + 0.5 * hours)
                + 0.15 * sin(1.7 * hours + 41 * a + 29 * b);
    }

    /** Precipitation rate in mm/h (liquid water) for a wetness. */
    static double intensity(double wetness) {
        return wetness > WET ? 0.05 + 8 * pow(wetness - WET, 1.5) : 0;
    }

    static int offsetHours(double lng) {
        return (int) max(-12, min(14, round(lng / 15)));
    }

    /** Etc zones have the inverted sign: UTC-5 is "Etc/GMT+5". */
    static String zoneId(int offset) {
        return offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + abs(offset);
    }

    static int dayOfYear(long epochDay) {
        return LocalDate.ofEpochDay(epochDay).getDayOfYear();
    }

    /** Daily mean temperature by latitude, height and season (coldest mid-January in the north). */
    static double meanC(double lat, double elev, int dayOfYear) {
        double season = -cos(2 * PI * (dayOfYear - 15) / 365.25) * 0.2 * lat;
        return 27 - 0.0065 * lat * lat - 0.0065 * max(0, elev) + season;
    }

    static double tempC(double lat, double lng, double elev, long t, int offset, double cloud, double mm) {
        long local = t + offset * 3600L;
        double hour = (local % 86400) / 3600.0;
        return meanC(lat, elev, dayOfYear(local / 86400)) + (5.5 - 3 * cloud) * cos(2 * PI * (hour - 15) / 24)
                - 1.5 * min(mm, 2) + 1.5 * sin(t / 3600.0 / 29 + lng);
    }

    /** Sunrise and sunset (Unix seconds) of a calendar date, by NOAA's simplified solar equations. */
    static long[] sun(double lat, double lng, long epochDay) {
        double g = 2 * PI / 365 * (dayOfYear(epochDay) - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * cos(g) - 0.032077 * sin(g) - 0.014615 * cos(2 * g) - 0.040849 * sin(2 * g));
        double decl = 0.006918 - 0.399912 * cos(g) + 0.070257 * sin(g) - 0.006758 * cos(2 * g) + 0.000907 * sin(2 * g)
                - 0.002697 * cos(3 * g) + 0.00148 * sin(3 * g);
        double phi = toRadians(lat);
        double c = cos(toRadians(90.833)) / (cos(phi) * cos(decl)) - tan(phi) * tan(decl);
        double ha = toDegrees(acos(max(-1, min(1, c)))); // 0: polar night, 180: midnight sun
        long base = epochDay * 86400L;
        return new long[] {base + round((720 - 4 * (lng + ha) - eqTime) * 60), base + round((720 - 4 * (lng - ha) - eqTime) * 60)};
    }

    /** Everything computed for one instant at the requested place, in SI units. */
    static final class Obs {
        long t;
        double mm, prob, cloud, tempC, appC, rh, dewC, wind, visKm, ozone;
        int bearing;
        String type;
        boolean fog, day;
    }

    /** One forecast request: the place, its Etc time zone, the unit system and, for fake data, the forced type. */
    static final class Sky {
        final double lat, lng, elev, shift;
        final int off;
        final String units, fake;
        final TimeZone zone;

        Sky(double lat, double lng, String units, String fake, long now) {
            this.lat = lat;
            this.lng = lng;
            this.fake = fake;
            // "auto", or any value this list does not know, falls back to us here, while Dark
            // Sky's auto chooses the unit system from the place.
            this.units = Arrays.asList("si", "ca", "uk2").contains(units) ? units : "us"; // "auto" or missing: us
            off = offsetHours(lng);
            elev = elevation(lat, lng);
            zone = TimeZone.getTimeZone(zoneId(off));
            // Fake snow and sleet cool the place down to around -4 and +0.5 degrees C.
            double target = "snow".equals(fake) ? -4 : "sleet".equals(fake) ? 0.5 : Double.MAX_VALUE;
            shift = max(0, meanC(lat, elev, dayOfYear((now + off * 3600L) / 86400)) - target);
        }

        Obs obs(long t) {
            Obs o = new Obs();
            o.t = t;
            double hours = t / 3600.0;
            double f = wetness(lat, lng, hours);
            if (fake != null) { // showers with an 80 minute period, wet about two thirds of the time
                f = max(f, 0.75 + 0.55 * sin(2 * PI * t / 4800.0 + toRadians(7 * lat + 3 * lng)));
            }
            o.mm = intensity(f);
            o.prob = max(0, min(1, (f + 0.15) / 0.9));
            o.cloud = max(0, min(1, 0.45 + 0.55 * f + 0.1 * sin(0.3 * hours + lng)));
            if (o.mm > 0) {
                o.cloud = max(o.cloud, 0.8);
            }
            long local = t + off * 3600L;
            o.tempC = tempC(lat, lng, elev, t, off, o.cloud, o.mm) - shift;
            o.type = o.mm <= 0 ? null : fake != null ? fake : o.tempC <= 0 ? "snow" : o.tempC < 2.5 ? "sleet" : "rain";
            o.rh = max(0.15, min(1, 0.35 + 0.4 * o.cloud + (o.mm > 0 ? 0.15 : 0) + 0.1 * cos(2 * PI * ((local % 86400) / 3600.0 - 5) / 24)));
            double m = log(o.rh) + 17.625 * o.tempC / (243.04 + o.tempC); // Magnus formula
            o.dewC = 243.04 * m / (17.625 - m);
            double gust = 0.5 + 0.5 * sin(toRadians(3 * lat + 2 * lng) + 0.05 * hours);
            o.wind = 1 + 7 * gust * gust * (0.6 + 0.6 * abs(sin(toRadians(lat)))) + 1.5 * min(o.mm, 4);
            o.bearing = (int) (((5 * lat + 3 * lng + 4 * hours) % 360 + 360) % 360);
            o.fog = o.mm == 0 && o.rh >= 0.95 && o.wind < 3;
            o.visKm = o.fog ? 0.8 : 16.09 - 12 * min(1, o.mm / 4) - 10 * max(0, o.rh - 0.85);
            double vapour = o.rh * 6.105 * exp(17.27 * o.tempC / (237.7 + o.tempC)); // hPa
            o.appC = o.tempC + 0.33 * vapour - 0.7 * o.wind - 4; // Steadman's apparent temperature
            int doy = dayOfYear(local / 86400);
            o.ozone = 300 + 50 * sin(toRadians(abs(lat))) * cos(2 * PI * (doy - 80) / 365.25) + 15 * sin(hours / 37 + lng);
            long[] s = sun(lat, lng, local / 86400);
            o.day = t >= s[0] && t < s[1];
            return o;
        }

        boolean us() {
            return units.equals("us");
        }

        double temp(double c) {
            return r2(us() ? c * 1.8 + 32 : c);
        }

        double speed(double ms) { // us and uk2: mph, ca: km/h, si: m/s
            return r2(units.equals("si") ? ms : units.equals("ca") ? ms * 3.6 : ms * 2.23694);
        }

        double rate(double mm) { // us: in/h, others mm/h
            return us() ? mm / 25.4 : mm;
        }

        double accum(double cm) { // us: inches, others cm
            return us() ? cm / 2.54 : cm;
        }

        double dist(double km) { // us and uk2: miles, others km
            return r2(us() || units.equals("uk2") ? km * 0.621371 : km);
        }

        Map<String, Object> point(Obs o, boolean withTemp) {
            Map<String, Object> m = obj("time", o.t, "summary", title(phrase(o)), "icon", icon(o.mm, o.type, o.wind, o.fog, o.cloud, o.day),
                    "precipIntensity", rate(o.mm), "precipProbability", r2(o.prob));
            if (o.type != null) {
                m.put("precipType", o.type);
            }
            if ("snow".equals(o.type)) {
                m.put("precipAccumulation", accum(o.mm)); // 10:1 snow: 1 mm/h of water is 1 cm/h of snow
            }
            if (withTemp) {
                m.put("temperature", temp(o.tempC));
                m.put("apparentTemperature", temp(o.appC));
            }
            m.putAll(obj("dewPoint", temp(o.dewC), "humidity", r2(o.rh), "windSpeed", speed(o.wind), "windBearing", o.bearing,
                    "visibility", dist(o.visKm), "cloudCover", r2(o.cloud), "ozone", r2(o.ozone)));
            return m;
        }

        Map<String, Object> day(long start, List<Obs> hours) {
            Obs wet = wettest(hours, 24), noon = hours.get(12);
            double tMin = 1e9, tMax = -1e9, aMin = 1e9, aMax = -1e9, sum = 0, snow = 0, cloud = 0, prob = 0;
            int wetHours = 0;
            for (Obs o : hours) {
                tMin = min(tMin, o.tempC);
                tMax = max(tMax, o.tempC);
                aMin = min(aMin, o.appC);
                aMax = max(aMax, o.appC);
                sum += o.mm;
                cloud += o.cloud / hours.size();
                prob = max(prob, o.prob);
                wetHours += o.mm > 0 ? 1 : 0;
                snow += "snow".equals(o.type) ? o.mm : 0;
            }
            long hour = (wet.t - start) / 3600;
            String when = wetHours >= 12 ? "throughout the day" : hour < 6 ? "overnight" : hour < 12 ? "in the morning"
                    : hour < 18 ? "in the afternoon" : "in the evening";
            String summary = wetHours > 0 ? cap(kind(wet.mm, wet.type)) + " " + when + "."
                    : cap(noon.wind >= 10 ? "windy" : sky(cloud)) + " throughout the day.";
            long[] s = sun(lat, lng, (start + off * 3600L) / 86400);
            Map<String, Object> m = point(noon, false);
            m.keySet().removeAll(Arrays.asList("precipType", "precipAccumulation"));
            m.putAll(obj("time", start, "summary", summary, "icon", icon(wet.mm, wet.type, noon.wind, false, cloud, true),
                    "precipIntensity", rate(sum / hours.size()), "precipProbability", r2(prob), "cloudCover", r2(cloud)));
            if (wet.mm > 0) {
                m.put("precipType", wet.type);
            }
            if (snow > 0 && "snow".equals(wet.type)) {
                m.put("precipAccumulation", accum(snow));
            }
            m.putAll(obj("precipIntensityMax", rate(wet.mm), "sunriseTime", s[0], "sunsetTime", s[1],
                    "temperatureMin", temp(tMin), "temperatureMax", temp(tMax),
                    "apparentTemperatureMin", temp(aMin), "apparentTemperatureMax", temp(aMax)));
            return m;
        }

        Map<String, Object> forecast(long now) {
            // The zone is an Etc zone whose whole-hour offset is derived from the longitude alone
            // and clamped to -12..+14, so there is no daylight saving. Dark Sky instead names the
            // place's IANA zone, such as "America/New_York".
            Map<String, Object> r = obj("latitude", lat, "longitude", lng, "timezone", zoneId(off), "offset", off);
            r.put("currently", point(obs(now), true));

            List<Obs> mins = new ArrayList<Obs>();
            for (int i = 0; i <= 60; i++) {
                mins.add(obs(now / 60 * 60 + 60L * i));
            }
            Obs m0 = mins.get(0);
            int change = 0;
            for (int i = 1; i <= 60 && change == 0; i++) {
                change = (mins.get(i).mm > 0) != (m0.mm > 0) ? i : 0;
            }
            String summary = change == 0 ? cap(phrase(m0)) + " for the hour."
                    : m0.mm > 0 ? cap(phrase(m0)) + " stopping in " + change + " min."
                    : cap(phrase(mins.get(change))) + " starting in " + change + " min.";
            Obs w = wettest(mins, 61);
            r.put("minutely", block(summary, icon(w.mm, w.type, w.wind, w.fog, w.cloud, w.day), mins, false));

            List<Obs> hours = new ArrayList<Obs>();
            for (int i = 0; i < 49; i++) {
                hours.add(obs(now / 3600 * 3600 + 3600L * i));
            }
            int firstWet = -1, run = 0;
            for (int i = hours.size() - 1; i >= 0; i--) {
                firstWet = hours.get(i).mm > 0 ? i : firstWet;
            }
            while (firstWet >= 0 && firstWet + run < hours.size() && hours.get(firstWet + run).mm > 0) {
                run++;
            }
            w = firstWet < 0 ? hours.get(0) : wettest(hours.subList(firstWet, firstWet + run), run);
            double cloud = 0;
            for (Obs o : hours.subList(0, 24)) {
                cloud += o.cloud / 24;
            }
            summary = firstWet < 0 ? cap(sky(cloud)) + " throughout the day."
                    : firstWet > 0 ? cap(kind(w.mm, w.type)) + " starting in " + plural(firstWet, "hour") + "."
                    : run == hours.size() ? cap(kind(w.mm, w.type)) + " throughout the next two days."
                    : cap(kind(w.mm, w.type)) + " for the next " + plural(run, "hour") + ".";
            r.put("hourly", block(summary, icon(w.mm, w.type, 0, false, cloud, true), hours, true));

            List<Object> days = new ArrayList<Object>();
            List<String> wetDays = new ArrayList<String>();
            Obs weekWet = null;
            double hot = -1e9;
            String hotDay = null;
            long midnight = (now + off * 3600L) / 86400 * 86400 - off * 3600L;
            SimpleDateFormat weekday = format("EEEE");
            for (int d = 0; d < 8; d++) {
                long start = midnight + 86400L * d;
                List<Obs> day = new ArrayList<Obs>();
                for (int h = 0; h < 24; h++) {
                    day.add(obs(start + 3600L * h));
                }
                days.add(day(start, day));
                String name = d == 0 ? "today" : d == 1 ? "tomorrow" : "on " + weekday.format(new Date(start * 1000L));
                Obs dw = wettest(day, 24);
                if (d < 7 && dw.mm > 0) {
                    wetDays.add(name);
                    weekWet = weekWet == null || dw.mm > weekWet.mm ? dw : weekWet;
                }
                for (Obs o : day) {
                    if (d < 7 && o.tempC > hot) {
                        hot = o.tempC;
                        hotDay = name;
                    }
                }
            }
            summary = (weekWet == null ? "No precipitation throughout the week"
                    : cap(kind(weekWet.mm, weekWet.type)) + (wetDays.size() >= 6 ? " throughout the week" : " " + join(wetDays)))
                    + ", with high temperatures peaking at " + round(temp(hot)) + (us() ? "\u00b0F " : "\u00b0C ") + hotDay + ".";
            r.put("daily", obj("summary", summary, "icon", weekWet == null ? icon(0, null, 0, false, cloud, true)
                    : icon(weekWet.mm, weekWet.type, 0, false, 1, true), "data", days));

            Obs heavy = wettest(hours, 24);
            if (heavy.mm >= ALERT) {
                String title = "snow".equals(heavy.type) ? "Winter Storm Warning" : "sleet".equals(heavy.type) ? "Winter Weather Advisory"
                        : "rain".equals(heavy.type) ? "Flood Watch" : "Severe Weather Statement";
                String text = "Heavy " + heavy.type + " is expected around " + format("EEE h:mm a").format(new Date(heavy.t * 1000L))
                        + ", with rates up to " + r2(rate(heavy.mm)) + (us() ? " in/h" : " mm/h") + ". Avoid unnecessary travel.";
                List<Object> alerts = new ArrayList<Object>();
                alerts.add(obj("title", title, "time", now, "expires", heavy.t + 6 * 3600L, "description", text));
                r.put("alerts", alerts);
            }
            return r;
        }

        Map<String, Object> block(String summary, String icon, List<Obs> obs, boolean withTemp) {
            List<Object> data = new ArrayList<Object>();
            for (Obs o : obs) {
                data.add(point(o, withTemp));
            }
            return obj("summary", summary, "icon", icon, "data", data);
        }

        SimpleDateFormat format(String pattern) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(zone);
            return f;
        }
    }

    // ---- words and icons ----

    static Obs wettest(List<Obs> obs, int count) {
        Obs w = obs.get(0);
        for (Obs o : obs.subList(0, count)) {
            w = o.mm > w.mm ? o : w;
        }
        return w;
    }

    static String kind(double mm, String type) {
        return (mm < LIGHT ? "light " : mm >= HEAVY ? "heavy " : "") + type;
    }

    static String sky(double cloud) {
        return cloud >= 0.9 ? "overcast" : cloud >= 0.6 ? "mostly cloudy" : cloud >= 0.3 ? "partly cloudy" : "clear";
    }

    static String phrase(Obs o) {
        return o.mm > 0 ? kind(o.mm, o.type) : o.wind >= 10 ? "windy" : o.fog ? "foggy" : sky(o.cloud);
    }

    static String icon(double mm, String type, double wind, boolean fog, double cloud, boolean day) {
        if (mm > 0) {
            return "snow".equals(type) || "sleet".equals(type) ? type : "rain";
        }
        return wind >= 10 ? "wind" : fog ? "fog" : cloud >= 0.75 ? "cloudy"
                : (cloud >= 0.3 ? "partly-cloudy-" : "clear-") + (day ? "day" : "night");
    }

    static String cap(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static String title(String s) {
        StringBuilder b = new StringBuilder();
        for (String word : s.split(" ")) {
            b.append(b.length() > 0 ? " " : "").append(cap(word));
        }
        return b.toString();
    }

    static String plural(int n, String word) {
        return n + " " + word + (n == 1 ? "" : "s");
    }

    static String join(List<String> words) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < words.size(); i++) {
            b.append(i == 0 ? "" : i == words.size() - 1 ? " and " : ", ").append(words.get(i));
        }
        return b.toString();
    }

    // ---- radar ----

    /** A width x height GIF of the bounds: rain green to red, snow blue, a solid grey where dry. */
    static byte[] radar(Map<String, String> q, long now) throws IOException {
        int w = max(1, Integer.parseInt(q.get("width"))), h = max(1, Integer.parseInt(q.get("height")));
        double north = num(q.get("maxlat")), east = num(q.get("maxlon")), south = num(q.get("minlat")), west = num(q.get("minlon"));
        int[] rgb = {0xD9D9D9, 0x9BE89B, 0x2EB82E, 0xF2D600, 0xE0301E, 0xB3D9FF, 0x4D94FF, 0x1F3DCC};
        byte[] r = new byte[rgb.length], g = new byte[rgb.length], b = new byte[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            r[i] = (byte) (rgb[i] >> 16);
            g[i] = (byte) (rgb[i] >> 8);
            b[i] = (byte) rgb[i];
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, rgb.length, r, g, b));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double lat = north - (y + 0.5) / h * (north - south), lng = west + (x + 0.5) / w * (east - west);
                double mm = intensity(wetness(lat, lng, now / 3600.0));
                int colour = 0;
                if (mm > 0 && tempC(lat, lng, elevation(lat, lng), now, offsetHours(lng), 1, mm) <= 0) {
                    colour = mm < LIGHT ? 5 : mm < HEAVY ? 6 : 7;
                } else if (mm > 0) {
                    colour = mm < LIGHT ? 1 : mm < 1.5 ? 2 : mm < HEAVY ? 3 : 4;
                }
                image.getRaster().setSample(x, y, 0, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    // ---- small helpers: query strings, numbers, JSON ----

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    static double num(String s) {
        return Double.parseDouble(s.trim());
    }

    static double r2(double v) {
        return round(v * 100) / 100.0;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static byte[] json(Object value) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        json(sb, value);
        return sb.toString().getBytes("UTF-8");
    }

    static void json(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",");
                json(sb, e.getKey());
                sb.append(':');
                json(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (Object item : (List<?>) v) {
                sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",");
                json(sb, item);
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else if (v instanceof Double) { // up to 6 decimals, always with a decimal point
            String s = String.format(Locale.ROOT, "%.6f", (Double) v);
            while (s.endsWith("0") && !s.endsWith(".0")) {
                s = s.substring(0, s.length() - 1);
            }
            sb.append(s.equals("-0.0") ? "0.0" : s);
        } else {
            sb.append(v);
        }
    }
}
