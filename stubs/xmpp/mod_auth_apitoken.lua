-- Part of the XMPP stand-in (prosody.cfg.lua): an account is a user of the API stand-in, and its
-- password is the token the API handed out at sign-in (XmppService logs in as userid/token).
local http = require "socket.http";
local ltn12 = require "ltn12";
local new_sasl = require "util.sasl".new;
local url = module:get_option_string("apitoken_url");
local provider = {};

-- The stand-in answers 200 for a known user (and, with a token, only when it is that user's).
local function ask(username, token)
	local body = {};
	http.request { url = url .. "?user=" .. username, headers = { Authorization = token }, sink = ltn12.sink.table(body) };
	return table.concat(body):find('"api_code":"200"', 1, true) ~= nil;
end

function provider.test_password(username, password)
	return password ~= "" and ask(username, password);
end

function provider.user_exists(username)
	return ask(username, nil);
end

function provider.users()
	return next, {};
end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(_, username, password)
			return provider.test_password(username, password), true;
		end
	});
end

module:provides("auth", provider);
