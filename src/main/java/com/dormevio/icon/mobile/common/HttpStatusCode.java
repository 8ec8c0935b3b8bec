/*
 * Maps a fixed set of HTTP status codes between enum constants and their numeric values, with
 * Unknown covering everything else. fromInt turns a number into a constant, and toInt turns a
 * constant back into its number through a private switch. For every listed code the two agree, so
 * fromInt(404).toInt() gives 404. Numbers outside the list, such as 306 or 418, become Unknown,
 * and Unknown maps to -1, so for them the round trip loses the original number.
 */
package com.dormevio.icon.mobile.common;

@SuppressWarnings("unused")
public enum HttpStatusCode {
    /**
     * Constants are declared in ascending numeric order with Unknown last, but ordinal() is not
     * the status code; always convert with toInt.
     */
    Continue,
    SwitchingProtocols,
    Processing,
    Ok,
    Created,
    Accepted,
    NonAuthoritativeInformation,
    NoContent,
    ResetContent,
    PartialContent,
    MultiStatus,
    MultipleChoices,
    MovedPermanently,
    MovedTemporarily,
    SeeOther,
    NotModified,
    UseProxy,
    TemporaryRedirect,
    BadRequest,
    Unauthorized,
    PaymentRequired,
    Forbidden,
    NotFound,
    MethodNotAllowed,
    NotAcceptable,
    ProxyAuthenticationRequired,
    RequestTimeout,
    Conflict,
    Gone,
    LengthRequired,
    PreconditionFailed,
    RequestTooLong,
    RequestUriTooLong,
    UnsupportedMediaType,
    RequestedRangeNotSatisfiable,
    ExpectationFailed,
    InsufficientSpaceOnResource,
    MethodFailure,
    UnprocessableEntity,
    Locked,
    FailedDependency,
    InternalServerError,
    NotImplemented,
    BadGateway,
    ServiceUnavailable,
    GatewayTimeout,
    HttpVersionNotSupported,
    InsufficientStorage,
    /**
     * Catch-all with no number of its own: fromInt returns it for any unlisted value, including 0
     * and negatives, and toInt gives -1 for it.
     */
    Unknown;

    /**
     * Delegates to the private static switch, so each constant's number lives in that switch
     * rather than in a field of the constant.
     */
    public int toInt() { return HttpStatusCode.toInt(this); }

    /**
     * Only the listed numbers map to a named constant; gaps such as 306, 418, 421 and 506 fall
     * through to default and give Unknown.
     */
    public static HttpStatusCode fromInt(int value) {
        switch (value) {
            case 100:
                return Continue;
            case 101:
                return SwitchingProtocols;
            case 102:
                return Processing;
            case 200:
                return Ok;
            case 201:
                return Created;
            case 202:
                return Accepted;
            case 203:
                return NonAuthoritativeInformation;
            case 204:
                return NoContent;
            case 205:
                return ResetContent;
            case 206:
                return PartialContent;
            case 207:
                return MultiStatus;
            case 300:
                return MultipleChoices;
            case 301:
                return MovedPermanently;
            case 302:
                return MovedTemporarily;
            case 303:
                return SeeOther;
            case 304:
                return NotModified;
            case 305:
                return UseProxy;
            case 307:
                return TemporaryRedirect;
            case 400:
                return BadRequest;
            case 401:
                return Unauthorized;
            case 402:
                return PaymentRequired;
            case 403:
                return Forbidden;
            case 404:
                return NotFound;
            case 405:
                return MethodNotAllowed;
            case 406:
                return NotAcceptable;
            case 407:
                return ProxyAuthenticationRequired;
            case 408:
                return RequestTimeout;
            case 409:
                return Conflict;
            case 410:
                return Gone;
            case 411:
                return LengthRequired;
            case 412:
                return PreconditionFailed;
            case 413:
                return RequestTooLong;
            case 414:
                return RequestUriTooLong;
            case 415:
                return UnsupportedMediaType;
            case 416:
                return RequestedRangeNotSatisfiable;
            case 417:
                return ExpectationFailed;
            // 420 is tested before 419 here; every case returns at once, so the order of cases has
            // no effect on the result.
            case 420:
                return MethodFailure;
            case 419:
                return InsufficientSpaceOnResource;
            case 422:
                return UnprocessableEntity;
            case 423:
                return Locked;
            case 424:
                return FailedDependency;
            case 500:
                return InternalServerError;
            case 501:
                return NotImplemented;
            case 502:
                return BadGateway;
            case 503:
                return ServiceUnavailable;
            case 504:
                return GatewayTimeout;
            case 505:
                return HttpVersionNotSupported;
            case 507:
                return InsufficientStorage;
            default:
                return Unknown;
        }

    }

    /**
     * The switch has no default, so a constant added to the enum without a case here yields -1,
     * the same as Unknown; a new code needs a case in both switches for fromInt(n).toInt() to
     * return n.
     */
    private static int toInt(HttpStatusCode statusCode) {
        // Cases are grouped out of numeric order, with 419, 420 and the 5xx codes ahead of 403 to
        // 417, so look a constant up by name, not by number.
        switch (statusCode) {
            case Continue:
                return 100;
            case SwitchingProtocols:
                return 101;
            case Processing:
                return 102;
            case Ok:
                return 200;
            case Created:
                return 201;
            case Accepted:
                return 202;
            case NonAuthoritativeInformation:
                return 203;
            case NoContent:
                return 204;
            case ResetContent:
                return 205;
            case PartialContent:
                return 206;
            case MultiStatus:
                return 207;
            case MultipleChoices:
                return 300;
            case MovedPermanently:
                return 301;
            case MovedTemporarily:
                return 302;
            case SeeOther:
                return 303;
            case NotModified:
                return 304;
            case UseProxy:
                return 305;
            case TemporaryRedirect:
                return 307;
            case BadRequest:
                return 400;
            case Unauthorized:
                return 401;
            case PaymentRequired:
                return 402;
            case InsufficientSpaceOnResource:
                return 419;
            case MethodFailure:
                return 420;
            case InternalServerError:
                return 500;
            case NotImplemented:
                return 501;
            case BadGateway:
                return 502;
            case ServiceUnavailable:
                return 503;
            case GatewayTimeout:
                return 504;
            case HttpVersionNotSupported:
                return 505;
            case Forbidden:
                return 403;
            case NotFound:
                return 404;
            case MethodNotAllowed:
                return 405;
            case NotAcceptable:
                return 406;
            case ProxyAuthenticationRequired:
                return 407;
            case RequestTimeout:
                return 408;
            case Conflict:
                return 409;
            case Gone:
                return 410;
            case LengthRequired:
                return 411;
            case PreconditionFailed:
                return 412;
            case RequestTooLong:
                return 413;
            case RequestUriTooLong:
                return 414;
            case UnsupportedMediaType:
                return 415;
            case RequestedRangeNotSatisfiable:
                return 416;
            case ExpectationFailed:
                return 417;
            case InsufficientStorage:
                return 507;
            case UnprocessableEntity:
                return 422;
            case Locked:
                return 423;
            case FailedDependency:
                return 424;
        }
        // Reached only for Unknown, since each of the other 48 constants returns from a case
        // above.
        return -1;
    }
}
