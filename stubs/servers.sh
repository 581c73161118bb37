#!/usr/bin/env bash
# Stand-ins for the servers that Scriba talks to, all on 127.0.0.1:
#   its web site (nginx, HTTP, reached through the JVM's http.proxyHost/http.proxyPort),
#   the same site's FTP server (pyftpdlib, anonymous and writable; its root holds public_html),
#   its mail server (aiosmtpd, delivering into a maildir).
# Usage: stubs/servers.sh COMMAND...
# Installs what is missing (Debian packages), lays a fresh copy of the seed site (stubs/public_html)
# in $SCRIBA_STUBS_DIR (default target/stubs), starts the three servers, runs COMMAND, stops them
# and exits with COMMAND's status. The ports are those of pom.xml.
set -u
here=$(cd "$(dirname "$0")" && pwd)
run=${SCRIBA_STUBS_DIR:-$(dirname "$here")/target/stubs}
http_port=${SCRIBA_HTTP_PORT:-18080}
ftp_port=${SCRIBA_FTP_PORT:-12121}
smtp_port=${SCRIBA_SMTP_PORT:-12525}
py=/usr/bin/python3

need=()
command -v nginx >/dev/null || need+=(nginx-light)
$py -c 'import pyftpdlib' 2>/dev/null || need+=(python3-pyftpdlib)
$py -c 'import aiosmtpd' 2>/dev/null || need+=(python3-aiosmtpd)
command -v xvfb-run >/dev/null || need+=(xvfb xauth)
if ((${#need[@]})); then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}" || exit 1
fi

rm -rf "$run"
mkdir -p "$run/ftp" "$run/nginx/tmp"
cp -r "$here/public_html" "$run/ftp/"
# the project folders of the users in the seed
for dir in $(grep -o 'projects="[^"]*"' "$here/public_html/Scriba/users.xml" | cut -d'"' -f2); do
  mkdir -p "$run/ftp/public_html/Scriba/$dir"
done

cat > "$run/nginx/nginx.conf" <<EOF
user root;
worker_processes 1;
pid $run/nginx/nginx.pid;
error_log $run/nginx/error.log;
events {}
http {
  access_log $run/nginx/access.log;
  client_body_temp_path $run/nginx/tmp/body;
  proxy_temp_path $run/nginx/tmp/proxy;
  fastcgi_temp_path $run/nginx/tmp/fastcgi;
  uwsgi_temp_path $run/nginx/tmp/uwsgi;
  scgi_temp_path $run/nginx/tmp/scgi;
  default_type application/octet-stream;
  server {
    listen 127.0.0.1:$http_port default_server;
    root $run/ftp/public_html;
    autoindex on;
    absolute_redirect off;
  }
}
EOF

pids=()
stop() { kill "${pids[@]}" 2>/dev/null; wait "${pids[@]}" 2>/dev/null; }
trap 'stop; exit 130' INT TERM
nginx -e "$run/nginx/error.log" -p "$run/nginx" -c "$run/nginx/nginx.conf" -g 'daemon off;' & pids+=($!)
$py -m pyftpdlib -i 127.0.0.1 -p "$ftp_port" -w -d "$run/ftp" >"$run/ftp.log" 2>&1 & pids+=($!)
$py -m aiosmtpd -n -l "127.0.0.1:$smtp_port" -c aiosmtpd.handlers.Mailbox "$run/mail" >"$run/smtp.log" 2>&1 & pids+=($!)

for port in "$http_port" "$ftp_port" "$smtp_port"; do
  for _ in $(seq 100); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
    sleep 0.1
  done
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null || { echo "servers.sh: nothing listens on port $port" >&2; stop; exit 1; }
done
echo "servers.sh: HTTP proxy 127.0.0.1:$http_port, FTP 127.0.0.1:$ftp_port, SMTP 127.0.0.1:$smtp_port, maildir $run/mail"

"$@"
status=$?
stop
exit $status
