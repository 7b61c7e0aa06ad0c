// Stand-in for a Firebase dynamic link (com.google.firebase.dynamiclinks), which no registry here
// serves: the long link is built locally from its parts (domain prefix, encoded link, package).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            // Nothing checks the prefix here: an unset domainUriPrefix gives a link starting with
            // null/, whereas Firebase's builder throws IllegalArgumentException when the domain is
            // missing.
            Uri.Builder builder = Uri.parse(domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                builder.appendQueryParameter("apn", androidParameters.packageName);
            }
            return new DynamicLink(builder.build());
        }
    }

    public static class AndroidParameters {
        private final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
