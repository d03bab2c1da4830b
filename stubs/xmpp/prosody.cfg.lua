-- Stand-in for the app's XMPP chat server (config im_domain): Debian's prosody on loopback, no TLS.
-- The domain is the host of HOST in src/main/assets/jusi_qudao.txt (the API stand-in answers it as
-- im_domain); accounts are the API stand-in's users, their password the token of their sign-in
-- (mod_auth_apitoken asks the stand-in). Data and log go to target/prosody.
-- Run from the project root: prosody --config "$PWD/stubs/xmpp/prosody.cfg.lua" -F
local root = CFG_CONFIGDIR .. "/../.."
local setting = io.open(root .. "/src/main/assets/jusi_qudao.txt"):read("a")
local api = setting:match('"HOST"%s*:%s*"([^"]+)"')

run_as_root = true
data_path = root .. "/target/prosody"
certificates = root .. "/target/prosody"
pidfile = root .. "/target/prosody/prosody.pid"
log = { info = root .. "/target/prosody/prosody.log" }
plugin_paths = { CFG_CONFIGDIR }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "ping", "offline", "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "apitoken"
apitoken_url = api .. "xmpp/auth"

VirtualHost(api:match("^https?://([^:/]+)"))
